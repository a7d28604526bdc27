/*
 * Reads Spark event logs from the given paths, replays each JSON line into an ApplicationState,
 * and writes one Application record per usable log through a TelemetryWriter. The main method
 * checks that at least one argument exists, then hands all arguments to processPaths. Each log is
 * parsed by itself, and a log that fails or lacks a start time or app id yields nothing rather
 * than stopping the batch.
 */
package com.amazonaws.emr.telemetry.spark

import com.amazonaws.emr.telemetry.spark.event.BaseEvent
import com.amazonaws.emr.telemetry.spark.output.TelemetryWriter
import com.amazonaws.emr.telemetry.spark.state.ApplicationState
import com.amazonaws.emr.telemetry.spark.util.Using

import scala.io.Source
import scala.util.{Failure, Success}

object SparkEventLogParser {
  def main(args: Array[String]): Unit = {
    if (args.isEmpty) {
      Console.err.println("usage: java -jar /path/to/SparkEventLogParser.jar /path/to/event/log")
      sys.exit(-1)
    }

    new SparkEventLogParser().processPaths(args)
  }
}

class SparkEventLogParser() {

  private val eventLogFactory = new EventLogFactory(clients.s3)

  private val includeUnfinishedApps: Boolean = true

  def processPaths(eventLogPaths: Seq[String]): Unit = {
    val writer = TelemetryWriter.forDestinationType(conf.ParserConf.outputDestinationType)

    val eventLogs = eventLogPaths.flatMap(eventLogFactory.fromPath)
    // The iterator is lazy, so each log is opened and parsed only as writeBatch pulls records from
    // it.
    val records = eventLogs.iterator.flatMap(parse)

    writer.writeBatch(records)
  }


  def parse(eventLog: EventLog): Option[data.Application] = {

    try {
      // The ApplicationState is built per log, so no event state leaks between logs.
      val data = Using(eventLog.open()) { in =>
        val source = Source.fromInputStream(in)
        val state = new ApplicationState(eventLog.path, eventLog.contentLength)

        // Lines whose Event name has no known type are skipped, because parseEvent returns None
        // for them.
        source.getLines().foreach { line =>
          parseEvent(line).foreach { event =>
            event.updateState(state)
            // keep the latest timestamp seen so far
            state.lastEventTime = Seq(state.lastEventTime, event.timestamp).flatten.sorted.reverse.headOption
          }
        }

        val data = state.toApplication
        // The Application is built before clear is called, so the returned value is taken from the
        // full state.
        state.clear()

        // Records are redacted unless the parser config asks to keep sensitive fields.
        if (conf.ParserConf.includeSensitiveFields) data else Redactor.redact(data)
      } match {
        case Success(application) => Some(application)
        case Failure(exception) =>
          exception.printStackTrace()
          None
      }

      // Since includeUnfinishedApps is true, this check only requires a start time and an app id;
      // the end time is not needed.
      if (!(data.exists(_.start_time.isDefined)
        && data.exists(_.app_id.isDefined)
        && (includeUnfinishedApps || data.exists(_.end_time.isDefined)))) {
        Console.err.println(s"${eventLog.path} is not complete")
        None
      } else {
        data
      }
    } catch {
      // Any exception here is printed and turns into None, so one bad log does not stop the rest.
      case e: Exception =>
        e.printStackTrace()
        None
    }
  }

  private def parseEvent(line: String): Option[BaseEvent] = {

    val eventObj = json.reader.readTree(line)
    val eventType = event.eventTypeForName(eventObj.get("Event").asText())

    eventType.map(cls => json.reader.convertValue(eventObj, cls))
  }
}
