package de.dalremex.crc901.basicconfigurator.adapter.matcher;

import de.dalremex.crc901.configurationsetting.discovery.CrcDiscoveryResult;
import de.dalremex.crc901.configurationsetting.discovery.Mapping;
import de.dalremex.crc901.configurationsetting.operation.Operation;
import de.dalremex.crc901.configurationsetting.request.CrcRequest;

import jaicore.basic.SetUtil;
import jaicore.logic.fol.structure.ConstantParam;
import jaicore.logic.fol.structure.LiteralParam;
import jaicore.logic.fol.structure.LiteralSet;
import jaicore.logic.fol.structure.VariableParam;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is a reference implementation for the matching part of a CRC
 * discoveries for definite clause-based service descriptions. It computes the
 * matchings one by one.
 */
public class BackwardMatcher extends Matcher {
	private static final Logger logger = LoggerFactory.getLogger(BackwardMatcher.class);
	private final Collection<VariableParam> inputParamsInReq;
	private final Collection<VariableParam> unknownParamsInReq;
	private final Collection<ConstantParam> constantsInReq;
	private final Collection<LiteralParam> paramsInReq;
	private final LiteralSet postReq;
	private final int requiredLiterals;

	/**
	 * Constructor
	 * 
	 * @param request
	 *            The request to be answered, including the required quality of answer
	 */
	public BackwardMatcher(final CrcRequest request) {
		super(request);
		postReq = this.opReq.getEffect().getCondition();
		// This is the minimum number of request postcondition literals a mapping must cover.
		// Rounding up makes qE a lower bound, so 5 literals with qE 0.5 require 3. A qE of 0
		// requires none.
		requiredLiterals = (int) Math.ceil(postReq.size() * spec.getqE());

		inputParamsInReq = this.opReq.getInputParameters();
		this.constantsInReq = this.postReq.getConstantParams();
		this.unknownParamsInReq = this.opReq.getOutputParameters();

		// Input and output variables and the postcondition's constants are all possible targets,
		// so a service input may be bound to a request constant.
		this.paramsInReq = new HashSet<>();
		this.paramsInReq.addAll(inputParamsInReq);
		this.paramsInReq.addAll(unknownParamsInReq);
		this.paramsInReq.addAll(constantsInReq);
	}

	@Override
	public Collection<CrcDiscoveryResult> match (final Operation opAvail) throws InterruptedException {

		/* prepare results, opRepo-relevant sets of semsubs */
		final Collection<CrcDiscoveryResult> results = new ArrayList<>();
		final LiteralSet availPost = opAvail.getEffect().getCondition();

		final Collection<VariableParam> availParams = SetUtil.union(opAvail.getInputParameters(), opAvail.getOutputParameters());

		/* compute and evaluate all potential matchings */
		final Collection<Map<VariableParam, LiteralParam>> maps = SetUtil.allMappings(availParams, paramsInReq, false, true, false);
		logger.info("Starting matching of operation {} against query {}. Considering the following maps between {} and {}: {}", opAvail, this.opReq, availParams, paramsInReq, maps);

		for (Map<VariableParam, LiteralParam> map : maps) {
			// A service parameter the mapping leaves out keeps its own name, so it must not be named as
			// a request parameter: its literals would look covered without being bound.
			if (availParams.stream().anyMatch(p -> !map.containsKey(p) && paramsInReq.contains(p))) {
				logger.debug("Ignoring mapping {} for request {} and operation {}, because an unmapped parameter is named as a request parameter.", map, this.opReq, opAvail);
				continue;
			}
			// The service postcondition is first rewritten into the request's parameters through
			// map. Only literals then identical to request literals count as covered.
			LiteralSet coveredLiterals = new LiteralSet(SetUtil.intersection(this.postReq, new LiteralSet(availPost, map)));
			if (coveredLiterals.size() < this.requiredLiterals) {
				logger.debug("Ignoring mapping {} for request {} and operation {}, because the number of covered literals ({}) is smaller than the number of required ones ({}).", map,
						this.opReq, opAvail, coveredLiterals, this.requiredLiterals);
				continue;
			}

			Map<VariableParam, LiteralParam> inputMapping = new HashMap<>();
			for (VariableParam input : opAvail.getInputParameters()) {
				if (map.keySet().contains(input))
					inputMapping.put(input, map.get(input));
			}

			// A service output is a new value, so it cannot stand for a constant of the request.
			if (opAvail.getOutputParameters().stream().anyMatch(p -> map.get(p) instanceof ConstantParam)) {
				logger.debug("Ignoring mapping {} for request {} and operation {}, because an output is mapped to a constant.", map, this.opReq, opAvail);
				continue;
			}

			// The output mapping is keyed by the request parameter, with the service output as its
			// value.
			Map<VariableParam, VariableParam> outputMapping = new HashMap<>();
			for (VariableParam output : opAvail.getOutputParameters()) {
				if (map.get(output) != null)
					outputMapping.put((VariableParam) map.get(output), output);
			}
			
			Mapping mapping = new Mapping(inputMapping, outputMapping);

			/*
			 * here, we should check that no output variable of the service is injectively
			 * mapped to a required input
			 */
			if (outputMapping.keySet().stream().anyMatch(p -> inputParamsInReq.contains(p))) {
				logger.debug("Ignoring mapping {} for request {} and operation {}, because an input is mapped to one of the output variables.", map, this.opReq, opAvail);
				continue;
			}

			/* check the type compatibility */
			boolean typesSatisfied = true;
			for (VariableParam input : inputMapping.keySet()) {
				// Service inputs must accept what the request binds to them, so the service type
				// must be a supertype of the bound type.
				if (!input.getType().isSuperTypeOf(inputMapping.get(input).getType())) {
					typesSatisfied = false;
					break;
				}
			}

			for (VariableParam output : outputMapping.keySet()) {
				// Service outputs must fit the request's parameter, so the service type must be a
				// subtype of it.
				if (!outputMapping.get(output).getType().isSubTypeOf(output.getType())) {
					typesSatisfied = false;
					break;
				}
			}

			if (!typesSatisfied) {
				logger.debug("Ignoring mapping {} for request {} and operation {}, because it doesn't satisfy the type constraints.", map, this.opReq, opAvail);
				continue;
			}
			/* checks have been passed; create result */
			logger.debug("Accepting mapping {} for request {} and operation {}.", map, this.opReq, opAvail);
			// Every accepted mapping yields its own result, so one service may produce several.
			results.add(new CrcDiscoveryResult(this.spec, mapping, this.opReq, opAvail));
		}
		return results;
	}
}
