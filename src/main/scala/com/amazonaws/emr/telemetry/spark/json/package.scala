package com.amazonaws.emr.telemetry.spark

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.{DeserializationFeature, ObjectMapper}
import com.fasterxml.jackson.module.scala.DefaultScalaModule

package object json {
  /**
   * Turns event-log lines into the event classes, passing over the fields that they don't name.
   */
  val reader: ObjectMapper = new ObjectMapper()
    .registerModule(DefaultScalaModule)
    .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)

  /**
   * Writes record after record into the same target, so it leaves the target open.
   */
  val writer: ObjectMapper = new ObjectMapper()
    .registerModule(DefaultScalaModule)
    .configure(JsonGenerator.Feature.AUTO_CLOSE_TARGET, false)
}
