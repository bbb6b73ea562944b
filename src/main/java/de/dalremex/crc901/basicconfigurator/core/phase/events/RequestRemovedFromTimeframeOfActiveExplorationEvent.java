package de.dalremex.crc901.basicconfigurator.core.phase.events;

import de.dalremex.crc901.basicconfigurator.core.phase.AbstractConfigurationPhase;
import de.dalremex.crc901.configurationsetting.request.CrcRequest;

/**
 * 
 * Event that notifies, if a request was removed from the timeframe of an active exploration.
 */
public class RequestRemovedFromTimeframeOfActiveExplorationEvent extends PhaseEvent {

  /**
   * Active request.
   */
  private final CrcRequest request;

  /**
   * Contructor.
   * 
   * @param phase
   *          field phase.
   * @param request
   *          field request.
   */
  public RequestRemovedFromTimeframeOfActiveExplorationEvent(
      final AbstractConfigurationPhase phase, final CrcRequest request) {
    // Counterpart of RequestInsertedIntoTimeframeOfActiveExplorationEvent. A listener handling
    // only insertions would keep requests that have already left the timeframe.
    super(phase);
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
