package com.amazonaws.emr.telemetry.spark

import java.io.ByteArrayOutputStream

import com.fasterxml.jackson.databind.JsonNode
import org.junit.Assert._
import org.junit.Test

import scala.collection.JavaConverters._

class SparkEventLogParserTest {
  private def fixture(name: String) = getClass.getResource(s"/$name").getPath

  @Test
  def printsOneRedactedRecordForEachCompleteLog(): Unit = {
    val out = new ByteArrayOutputStream()
    val err = new ByteArrayOutputStream()
    Console.withOut(out) {
      Console.withErr(err) {
        SparkEventLogParser.main(Array(fixture("app-complete"), fixture("app-incomplete"), "/missing/log",
          "file:" + fixture("app-complete")))
      }
    }
    val records = json.reader.readerFor(classOf[JsonNode]).readValues[JsonNode](out.toString).asScala.toList
    assertEquals(2, records.size)
    val record = records.head
    assertEquals("application_1_0001", record.get("app_id").asText())
    assertEquals("pyspark", record.get("app_type").asText())
    assertEquals("s-ABC123", record.get("step_id").asText())
    assertEquals("cluster", record.get("deploy_mode").asText())
    assertEquals(180000, record.get("duration_ms").asLong())
    assertEquals(1349, record.get("event_log_size_bytes").asLong())
    assertNull(record.get("app_name"))
    assertEquals(Set("spark.driver.memory", "spark.executor.cores", "spark.executor.memory",
      "spark.shuffle.service.enabled"), record.get("conf").fieldNames().asScala.toSet)
    assertEquals(480, record.get("resource_utilization").get("total_executor_core_seconds").asLong())
    assertEquals("true", record.get("driver_java_options").get("UseG1GC").asText())
    assertEquals("kill -9 %p", record.get("executor_java_options").get("OnOutOfMemoryError").asText())

    val messages = err.toString
    assertTrue(messages.contains("Unknown event type: SparkListenerSomethingNew"))
    assertTrue(messages.contains("app-incomplete is not complete"))
    assertTrue(messages.contains("/missing/log is not complete"))
    assertFalse(messages.contains("SparkListenerTaskStart"))
  }

  @Test
  def eventLogFactoryChoosesTheLogByScheme(): Unit = {
    val factory = EventLogFactory(clients.s3)
    assertEquals(Some(S3EventLog(clients.s3, "bucket", "dir/app.lz4")), factory.fromPath("s3://bucket/dir/app.lz4"))
    assertEquals(Some(LocalEventLog("/tmp/app")), factory.fromPath("file:///tmp/app"))
    assertEquals(Some(LocalEventLog("/tmp/app")), factory.fromPath("/tmp/app"))
    assertEquals(None, factory.fromPath("hdfs://namenode/app"))
  }
}
