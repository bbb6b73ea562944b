package de.dalremex.crc901.configurationsetting.challenge;

import de.dalremex.crc901.configurationsetting.operation.Operation;

import java.util.ArrayList;

/**
 * The queries of a setting, in the order of the file they were read from.
 */
public class ChallengeList extends ArrayList<Operation> {
	private static final long serialVersionUID = 8129306574427536254L;

	/**
	 * @return the comment lines written ahead of the queries; the parser drops comments, so there are none
	 */
	public String getComments() {
		return "";
	}
}
