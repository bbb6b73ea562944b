package de.dalremex.crc901.basicconfigurator.core.phase.events;

import de.dalremex.crc901.basicconfigurator.core.phase.AbstractConfigurationPhase;
import de.dalremex.crc901.configurationsetting.request.CrcRequest;

/**
 * 
 * Event that notifies, if a new request was inserted into the timeframe of an active exploration.
 */
public class RequestInsertedIntoTimeframeOfActiveExplorationEvent extends PhaseEvent {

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
  public RequestInsertedIntoTimeframeOfActiveExplorationEvent(
      final AbstractConfigurationPhase phase, final CrcRequest request) {
    // Counterpart of RequestRemovedFromTimeframeOfActiveExplorationEvent. Listeners that track the
    // active timeframe need both events to keep their view consistent.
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
