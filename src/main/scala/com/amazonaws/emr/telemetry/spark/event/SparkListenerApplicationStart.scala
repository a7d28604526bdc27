/*
 * Maps a Jackson-deserialized Spark application-start event onto the shared ApplicationState,
 * recording its start time, app id, attempt id and name, and exposing the start time as the event
 * timestamp.
 */
package com.amazonaws.emr.telemetry.spark.event

import com.amazonaws.emr.telemetry.spark.state.ApplicationState
import com.fasterxml.jackson.annotation._

case class SparkListenerApplicationStart(
                                         @JsonProperty("App ID") appId: String,
                                         @JsonProperty("App Attempt ID") appAttemptId : String,
                                         @JsonProperty("App Name") appName : String,
                                         @JsonProperty("Timestamp") startTime : Long
                                       ) extends BaseEvent {
  override val timestamp: Option[Long] = Some(startTime)

  override def updateState(state: ApplicationState): Unit = {
    state.startTime = Some(startTime)
    state.appId = Some(appId)
    // Option rather than Some, so a null attempt id (the field missing from the event) becomes
    // None.
    state.appAttemptId = Option(appAttemptId)
    state.appName = Some(appName)
  }
}
