/*
 * Serializes batches of Application records as JSON and hands them to one of three sinks. The S3
 * writer streams newline-delimited JSON into a temporary file and uploads it as one new object.
 * The console writer pretty-prints each record to standard output. The Firehose writer sends the
 * whole batch in one PutRecordBatch call. The factory maps a destination string to a writer,
 * taking bucket and stream names from ParserConf and clients from clients. Each writer walks the
 * TraversableOnce once.
 */
package com.amazonaws.emr.telemetry.spark.output

import java.io.{BufferedWriter, File, FileWriter}
import java.nio.ByteBuffer
import java.util.UUID

import com.amazonaws.emr.telemetry.spark.json
import com.amazonaws.emr.telemetry.spark.conf.ParserConf
import com.amazonaws.emr.telemetry.spark.data.Application
import com.amazonaws.emr.telemetry.spark.clients
import com.amazonaws.emr.telemetry.spark.util.Using
import com.amazonaws.services.kinesisfirehose.AmazonKinesisFirehose
import com.amazonaws.services.kinesisfirehose.model.{PutRecordBatchRequest, Record}
import com.amazonaws.services.s3.AmazonS3

import scala.collection.JavaConverters._
import scala.util.Failure

trait TelemetryWriter {
  def writeBatch(records: TraversableOnce[Application]): Unit
}

class S3TelemetryWriter(s3: AmazonS3, outputBucketName: String, outputPathPrefix: String = "raw/")
  extends TelemetryWriter {

  override def writeBatch(records: TraversableOnce[Application]): Unit = {
    // Starts as null so the finally block deletes only a file that createTempFile really created.
    var tmpFile: File = null
    try {
      tmpFile = File.createTempFile("telemetry-", ".json")
      // With the default prefix the key is "raw/<uuid>.json"; the random UUID gives each batch its
      // own object instead of overwriting an earlier one.
      val outputKey = s"$outputPathPrefix${UUID.randomUUID().toString}.json"

      var count: Int = 0
      // Using yields a Try. The match below rethrows its failure, so write or upload errors reach
      // the caller, and the temp file is still deleted.
      Using(new BufferedWriter(new FileWriter(tmpFile))) {
        out =>
          records.foreach(record => {
            json.writer.writeValue(out, record)
            out.write("\n")
            // The count decides whether anything is uploaded, so an empty batch creates no S3
            // object.
            count += 1
          })
          if (count > 0) {
            // the file is uploaded before the writer is closed, so buffered output must reach it first
            out.flush()
            s3.putObject(outputBucketName, outputKey, tmpFile)
            println(s"Wrote $count record(s) to s3://$outputBucketName/$outputKey")
          } else {
            println("No complete records found")
          }
      } match {
        case Failure(exception) => throw exception
        case _ =>
      }
    } finally {
      if (tmpFile != null) {
        tmpFile.delete()
      }
    }
  }
}

class ConsoleTelemetryWriter() extends TelemetryWriter {

  private val prettyJsonWriter = json.writer.writerWithDefaultPrettyPrinter()

  override def writeBatch(records: TraversableOnce[Application]): Unit = {
    records.foreach(record => {
      prettyJsonWriter.writeValue(Console.out, record)
      // Puts a newline between pretty-printed documents.
      println()
    })
  }

}

class FirehoseTelemetryWriter(firehose: AmazonKinesisFirehose, streamName: String) extends TelemetryWriter {

  override def writeBatch(records: TraversableOnce[Application]): Unit = {

    // toSeq materializes the batch, so nonEmpty and size both read the same serialized list.
    val serializedRecords = records.map(serializeRecord).toSeq

    if (serializedRecords.nonEmpty) {
      val request = new PutRecordBatchRequest()
        .withDeliveryStreamName(streamName)
        .withRecords(serializedRecords.asJava)

      firehose.putRecordBatch(request)
      println(s"Wrote ${serializedRecords.size} record(s) to $streamName Kinesis delivery stream")
    }
    else {
      println("No complete records found")
    }
  }

  private def serializeRecord(record: Application): Record = {
    // Each record becomes one Firehose Record holding compact JSON bytes with no trailing newline.
    val buff = ByteBuffer.wrap(json.writer.writeValueAsBytes(record))
    new Record().withData(buff)
  }
}

object TelemetryWriter {

  def forDestinationType(destinationType: String): TelemetryWriter = {
    destinationType match {
      case "console" => new ConsoleTelemetryWriter()
      case "s3" => new S3TelemetryWriter(clients.s3, ParserConf.outputBucketName)
      case "firehose" => new FirehoseTelemetryWriter(clients.firehose, ParserConf.deliveryStreamName)
      // Only "console", "s3" and "firehose" are accepted; any other value ends the process.
      case _ =>
        Console.err.println(s"Invalid destination type: $destinationType")
        sys.exit(-1)
    }
  }

}
