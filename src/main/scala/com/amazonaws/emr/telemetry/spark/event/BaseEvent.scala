/*
 * Contract for events that change an ApplicationState.
 */
package com.amazonaws.emr.telemetry.spark.event

import com.amazonaws.emr.telemetry.spark.state.ApplicationState

trait BaseEvent {
  /**
   * None unless an event overrides it.
   */
  def timestamp: Option[Long] = None
  def updateState(state: ApplicationState): Unit
}
