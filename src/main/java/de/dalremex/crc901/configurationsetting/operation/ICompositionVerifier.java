package de.dalremex.crc901.configurationsetting.operation;

/**
 * Visitor over the invocations of a {@link SequentialComposition}, in their order, e.g. to check that a
 * composition can be executed.
 */
public interface ICompositionVerifier {

	void visit(OperationInvocation invocation);
}
