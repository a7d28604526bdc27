/*
 * Maps a JSON executor-removal record onto application state: the fields bind from the named
 * properties, and applying the event removes that executor with its removal time and reason.
 */
package com.amazonaws.emr.telemetry.spark.event

import com.amazonaws.emr.telemetry.spark.state.ApplicationState
import com.fasterxml.jackson.annotation.JsonProperty

case class SparkListenerExecutorRemoved(
                                         @JsonProperty("Executor ID") id: String,
                                         @JsonProperty("Removed Reason") removedReason: String,
                                         @JsonProperty("Timestamp") removedTime: Long)
  extends BaseEvent {
  /**
   * The removal time is reused as the event timestamp, so it is always defined.
   */
  override val timestamp: Option[Long] = Some(removedTime)

  override def updateState(state: ApplicationState): Unit =
    state.removeExecutor(id, removedTime, removedReason)
}
