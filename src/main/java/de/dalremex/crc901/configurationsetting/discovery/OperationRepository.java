package de.dalremex.crc901.configurationsetting.discovery;

import de.dalremex.crc901.configurationsetting.operation.Operation;

import java.util.ArrayList;

/**
 * The local repository of service operations that discovery matches requests against, in insertion
 * order.
 */
public class OperationRepository extends ArrayList<Operation> {
	private static final long serialVersionUID = -3624153360932547172L;
}
