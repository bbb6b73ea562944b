package de.dalremex.crc901.configurationsetting.operation;

/**
 * Tag of the elements of a (non-sequential) composition.
 */
public interface ICompositionComponent {
}
