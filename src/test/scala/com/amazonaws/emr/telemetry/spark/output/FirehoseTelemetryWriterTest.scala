package com.amazonaws.emr.telemetry.spark.output

import java.io.File
import java.nio.file.Files

import com.amazonaws.client.builder.AwsClientBuilder.EndpointConfiguration
import com.amazonaws.emr.telemetry.spark.data.Application
import com.amazonaws.emr.telemetry.spark.json
import com.amazonaws.services.kinesisfirehose.AmazonKinesisFirehoseClientBuilder
import org.junit.Assert._
import org.junit.Test
import stubs.FirehoseStandIn

import scala.collection.JavaConverters._

class FirehoseTelemetryWriterTest {
  @Test
  def sendsABatchToTheDeliveryStream(): Unit = {
    val folder = Files.createTempDirectory("firehose").toFile
    val standIn = new FirehoseStandIn(folder)
    try {
      val firehose = AmazonKinesisFirehoseClientBuilder.standard()
        .withEndpointConfiguration(new EndpointConfiguration(standIn.endpoint, "us-east-1"))
        .build()
      val app = Application("/logs/app", 0, "1970-01-01", 0, 0, app_id = Some("application_1"))
      val writer = new FirehoseTelemetryWriter(firehose, "telemetry")
      writer.writeBatch(Iterator(app, app.copy(app_id = Some("application_2"))))
      writer.writeBatch(Iterator.empty)

      val lines = Files.readAllLines(new File(folder, "telemetry").toPath).asScala
      assertEquals(Seq(Some("application_1"), Some("application_2")),
        lines.map(json.reader.readValue(_, classOf[Application]).app_id))
    } finally standIn.stop()
  }

  @Test
  def firehoseDestinationBuildsTheFirehoseWriter(): Unit = {
    System.setProperty("delivery.stream.name", "telemetry")
    assertTrue(TelemetryWriter.forDestinationType("firehose").isInstanceOf[FirehoseTelemetryWriter])
  }
}
