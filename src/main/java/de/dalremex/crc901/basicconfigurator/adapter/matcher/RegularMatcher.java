/*
 * Works out the ways an available operation can serve the requested operation opReq, given the
 * coverage thresholds qI, qO and qE read from spec. It first collects type-compatible total
 * mappings from service inputs onto request inputs plus constants of the requested effect, keeping
 * those whose input coverage reaches qI. It then collects type-compatible partial mappings from
 * requested outputs onto service outputs, keeping those whose output coverage reaches qO. Each
 * surviving input/output pair is checked for effect coverage when qE is positive, and each
 * accepted pair becomes one CrcDiscoveryResult.
 */
package de.dalremex.crc901.basicconfigurator.adapter.matcher;

import de.dalremex.crc901.configurationsetting.discovery.CrcDiscoveryResult;
import de.dalremex.crc901.configurationsetting.discovery.Mapping;
import de.dalremex.crc901.configurationsetting.operation.ConfigurationState;
import de.dalremex.crc901.configurationsetting.operation.Operation;
import de.dalremex.crc901.configurationsetting.request.CrcRequest;

import jaicore.basic.SetUtil;
import jaicore.logic.fol.structure.ConstantParam;
import jaicore.logic.fol.structure.LiteralParam;
import jaicore.logic.fol.structure.LiteralSet;
import jaicore.logic.fol.structure.VariableParam;
import jaicore.logic.fol.util.LogicUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RegularMatcher extends Matcher {
	private static final Logger logger = LoggerFactory.getLogger(RegularMatcher.class);

	public RegularMatcher(final CrcRequest request) {
		super(request);
	}

	@Override
	public Collection<CrcDiscoveryResult> match(
			final Operation opAvail) throws InterruptedException {
		double reqQualityInputs = spec.getqI();
		double reqQualityOutputs = spec.getqO();
		double reqQualityEffect = spec.getqE();
		Set<LiteralParam> reqIns = opReq.getPrecondition().getAllParams();
		Collection<VariableParam> reqOuts = opReq.getOutputParameters();
		ConfigurationState reqPost = opReq.getEffect();
		Collection<VariableParam> servIns = opAvail.getInputParameters();
		Collection<VariableParam> servOuts = opAvail.getOutputParameters();
		// Constants appearing in the requested effect are offered as candidate values, so a
		// service input can be bound to a constant as well as to a request input.
		Set<LiteralParam> usedConstants = reqPost.getAllParams().stream().filter(p -> p instanceof ConstantParam).collect(Collectors.toSet());
		Collection<LiteralParam> possibleInputs = SetUtil.union(reqIns, usedConstants);

		Collection<CrcDiscoveryResult> results = new ArrayList<>();

		/* determine all possible input mappings */
		Collection<Map<VariableParam, LiteralParam>> inputMappings = new LinkedList<>();
		// Each total mapping assigns a value to every service input, so a service input can never
		// be left unbound.
		Collection<Map<VariableParam, LiteralParam>> allMappings = SetUtil.allTotalMappings(servIns, possibleInputs);
		logger.debug("#{}: Number of total mappings between service inputs and request inputs is {}", this.id, allMappings.size());
		for (Map<VariableParam, LiteralParam> inputMapping : allMappings) {
			logger.trace("#{}: Considering input mapping {}.", id, inputMapping);
			boolean typesDoMatch = true;
			// The loop does not break on a mismatch; one bad entry is enough to reject the whole
			// mapping.
			for (VariableParam param : inputMapping.keySet()) {
				LiteralParam mappedParam = inputMapping.get(param);
				if (!mappedParam.getType().isSubTypeOf(param.getType())) {
					typesDoMatch = false;
				}
			}
			if (!typesDoMatch) {
				logger.debug("#{}: Rejecting input mapping {} because types do not match.", id, inputMapping);
				continue;
			}

			// A service with no inputs counts as fully covered. For example, 2 request inputs over
			// 4 mapped service inputs give 0.5, which fails a qI of 0.6; with fewer service inputs
			// than request inputs the value exceeds 1.
			double inputCoverage = inputMapping.isEmpty() ? 1 : ((double) reqIns.size() / inputMapping.size());
			if (inputCoverage >= reqQualityInputs) {
				logger.trace("#{}: Keeping input mapping {} with coverage{} where {} was required.", id, inputMapping, inputCoverage, reqQualityInputs);
				inputMappings.add(inputMapping);
			} else {
				logger.trace("#{}: Rejecting input mapping {} with quality {}", id, inputMapping, inputCoverage);
			}
		}
		logger.debug("#{}: Number of possible input mappings is {}", id, inputMappings.size());

		/* determine all possible output mappings */
		Collection<Map<VariableParam, VariableParam>> outputMappings = new LinkedList<>();
		Collection<Map<VariableParam, VariableParam>> allPartialMappings = SetUtil.allPartialMappings(reqOuts,
				servOuts);
		logger.debug("#{}: Number of total partial mappings between request outputs and operation outputs is {}", id, allPartialMappings.size());
		for (Map<VariableParam, VariableParam> outputMapping : allPartialMappings) {
			logger.trace("#{}: Considering output mapping {}.", id, outputMapping);
			// Empty partial mappings are skipped here; a service matching no requested output is
			// only accepted through the null fallback below when qO is zero.
			if (outputMapping.size() == 0) {
				continue;
			}
			boolean typesDoMatch = true;
			for (VariableParam param : outputMapping.keySet()) {
			    // A requested output without a type accepts a service output of any type.
			    if (param.getType() == null)
			    	continue;
				if (!param.getType().isSuperTypeOf(outputMapping.get(param).getType())) {
					typesDoMatch = false;
				}
			}
			if (!typesDoMatch) {
				logger.debug("#{}: Rejecting output mapping {} because types do not match.", id, outputMapping);
				continue;
			}

			int countMatchedParameters = outputMapping.keySet().size();
			int countRequestedParameters = reqOuts.size();
			// For example, 2 of 3 requested outputs matched gives about 0.667, which passes a qO
			// of 0.6.
			double outputCoverage = ((double) countMatchedParameters) / countRequestedParameters;
			if (outputCoverage < reqQualityOutputs) {
				logger.trace("#{}: Rejecting output mapping {} with coverage {} where {} was required.", id, outputMapping, outputCoverage, reqQualityOutputs);
				continue;
			}
			logger.trace("#{}: Keeping output mapping {} with coverage {}.", id, outputMapping, outputCoverage);
			outputMappings.add(outputMapping);
		}

		logger.debug("#{}: Number of possible output mappings is {}", id, outputMappings.size());

		// When the threshold is zero, a single null entry stands in for the missing mappings, so
		// the cartesian product below still yields pairs.
		if (inputMappings.isEmpty()) {
			if (reqQualityInputs > 0) {
				return results; // no input mapping means no service composition => return
			}
			inputMappings.add(null);
		}

		if (outputMappings.isEmpty()) {
			if (reqQualityOutputs > 0) {
				return results; // no output mapping means no service composition => return
			}
			outputMappings.add(null);
		}

		// Every kept input mapping is combined with every kept output mapping, so the number of
		// results can be up to the product of both counts.
		for (SetUtil.Pair<Map<VariableParam, LiteralParam>, Map<VariableParam, VariableParam>> pair : SetUtil.cartesianProduct(inputMappings, outputMappings)) {
			final Map<VariableParam, LiteralParam> inputMapping = pair.getX();
			Map<VariableParam, VariableParam> outputMapping = pair.getY();

			if (reqQualityEffect > 0) {
				double numberOfReqEffects = reqPost.getCondition().size();
				if (numberOfReqEffects == 0 || reqQualityEffect == 0) {
					/* nothing to be done, there are no requirements for state changes */
				} else {
					logger.info("#{}: Trying to match {} with {} using ({},{})", id, opAvail.getEffect().getCondition(), reqPost.getCondition(), inputMapping, outputMapping);
					// The service effect is rewritten through the input mapping and the required
					// effect through the output mapping; only literals that then coincide count as
					// fulfilled. For example, 3 of 4 required effect literals shared gives 0.75.
					double numberOfFulfilledEffects = LogicUtil.intersectionOfLiteralSets(new LiteralSet(opAvail.getEffect().getCondition(), inputMapping), new LiteralSet(reqPost.getCondition(), outputMapping)).size();
					double actualQualityEffect = numberOfFulfilledEffects / numberOfReqEffects; // set inclusion check
					if (actualQualityEffect < reqQualityEffect) {
						logger.trace("#{}: Rejecting mapping ({},{}) with effect coverage {} where {} was required.", id, inputMapping, outputMapping, actualQualityEffect, reqQualityEffect);
						continue;
					} else {
						logger.trace("#{}: Accepted mapping ({},{}) with effect coverage {} where {} was required.", id, inputMapping, outputMapping, actualQualityEffect, reqQualityEffect);
					}
				}
			}

			logger.debug("#{}: Discovery sends result for service with input mapping {} and output mapping {}", id, inputMapping, outputMapping);
			// Only the output side is replaced by an empty map; a null input mapping from the
			// fallback is passed on as it is.
			if (outputMapping == null) {
				outputMapping = new HashMap<>();
			}
			results.add(new CrcDiscoveryResult(null, new Mapping(inputMapping, outputMapping), opReq, opAvail));
		}

		return results;
	}
}
