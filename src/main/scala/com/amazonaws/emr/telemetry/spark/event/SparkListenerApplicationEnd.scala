/*
 * Reads the application-end event's Timestamp field and records it in ApplicationState as the end
 * time.
 */
package com.amazonaws.emr.telemetry.spark.event

import com.amazonaws.emr.telemetry.spark.state.ApplicationState
import com.fasterxml.jackson.annotation.JsonProperty

case class SparkListenerApplicationEnd(@JsonProperty("Timestamp") endTime: Long) extends BaseEvent {
  /**
   * The end time also serves as the event timestamp.
   */
  override val timestamp: Option[Long] = Some(endTime)
  override def updateState(state: ApplicationState): Unit = state.endApplication(endTime)
}
