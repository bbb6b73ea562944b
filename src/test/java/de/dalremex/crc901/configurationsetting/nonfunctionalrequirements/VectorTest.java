package de.dalremex.crc901.configurationsetting.nonfunctionalrequirements;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class VectorTest {

	/**
	 * int input, int output, plus operation
	 */
	private final NonFunctionalRequirement intPlus = new NonFunctionalRequirement(NonFunctionalRequirement.Type.INT, (first, second) -> first.intValue() + second.intValue());

	/**
	 * double input, double output, plus operation
	 */
	private final NonFunctionalRequirement doublePlus = new NonFunctionalRequirement(NonFunctionalRequirement.Type.DOUBLE, (first, second) -> first.doubleValue() + second.doubleValue());

	/**
	 * double input, double output, max operation
	 */
	private final NonFunctionalRequirement doubleMax = new NonFunctionalRequirement(NonFunctionalRequirement.Type.DOUBLE, (first, second) -> Math.max(first.doubleValue(), second.doubleValue()));

	/**
	 * contains all NFRs in this test
	 */
	private final NFModule nf = new NFModule(this.intPlus, this.doublePlus, this.doubleMax);

	/**
	 * just a variable
	 */
	private NonFunctionalRequirementVector vector1;

	/**
	 * just a variable
	 */
	private NonFunctionalRequirementVector vector2;

	/**
	 * just a variable
	 */
	private NonFunctionalRequirementVector vector3;

	/**
	 * just a variable
	 */
	private NonFunctionalRequirementVector result_vector;

	/**
	 * just a variable
	 */
	private NonFunctionalRequirementVector result_vector_excpected;

	/**
	 * Initialize the test, namely all vector to test.
	 * @throws Exception
	 * 		- if there is a semantic error
	 */
	@Before
	public void setUp() throws Exception {
		// The integer arguments are parsed by requirement type, so the second and third entries
		// are stored as Double, such as 2.0 and 3.0.
		this.vector1 = this.nf.newVector(1, 2, 3);
		this.vector2 = this.nf.newVector(4, 5, 6);
		this.vector3 = this.nf.newVector(3, 2, 1);
	}

	/**
	 * Testcase for isViolatedBy()
	 */
	@Test
	public void test_compareTo() {
		try {
			Assert.assertEquals(false, this.vector1.isViolatedBy(this.vector1));
			Assert.assertEquals(true, this.vector1.isViolatedBy(this.vector2));
			Assert.assertEquals(false, this.vector2.isViolatedBy(this.vector1));
			// (1,2,3) and (3,2,1) violate each other, because each exceeds the other at one index.
			Assert.assertEquals(true, this.vector3.isViolatedBy(this.vector1));
			Assert.assertEquals(true, this.vector1.isViolatedBy(this.vector3));
		} catch (final Exception e) {
			Assert.fail(e.getMessage());
		}
	}

	/**
	 * Testcase for aggregate()
	 */
	@Test
	public void test_aggregate() {
		try {
			// Expected values are 1+4=5 for the int plus, 2.0+5.0=7.0 for the double plus and
			// max(3.0,6.0)=6.0.
			this.result_vector_excpected = this.nf.newVector(5, 7, 6);
			this.result_vector = this.nf.aggregate(this.vector1, this.vector2);
			Assert.assertEquals(this.result_vector_excpected, this.result_vector);
		} catch (final IllegalArgumentException e) {
			Assert.fail(e.getMessage());
		} catch (final Exception e) {
			Assert.fail(e.getMessage());
		}
	}

	/**
	 * Testcase for createUpperBound()
	 */
	@Test
	public void test_upperBound() {
		try {
			// The entrywise maximum of vector1 and vector2 is vector2 itself, since each of its
			// values is larger.
			this.result_vector_excpected = this.nf.newVector(4, 5, 6);
			this.result_vector = this.nf.createUpperBound(this.vector1, this.vector2);
			Assert.assertEquals(this.result_vector_excpected, this.result_vector);
		} catch (final IllegalArgumentException e) {
			Assert.fail(e.getMessage());
		} catch (final Exception e) {
			Assert.fail(e.getMessage());
		}
	}

}
