package de.dalremex.crc901.basicconfigurator.core.phase.events;

import de.dalremex.crc901.basicconfigurator.core.phase.AbstractConfigurationPhase;
import de.dalremex.crc901.configurationsetting.request.CrcRequest;

/**
 * This class represents a closed request.
 */
public class RequestClosedEvent extends PhaseEvent {

  /**
   * Assigned request.
   */
  private final CrcRequest request;

  /**
   * Constructor.
   * 
   * @param phase
   *          phase that is associated to the closing.
   * @param request
   *          closed request.
   */
  public RequestClosedEvent(final AbstractConfigurationPhase phase, final CrcRequest request) {
    super(phase);
    // The closed request is kept separately from the phase, so listeners do not have to derive it
    // from the phase.
    this.request = request;
  }

  /**
   * Getter of field request.
   * 
   * @return the field request.
   */
  public CrcRequest getRequest() {
    return this.request;
  }

}
