/*
 * Resolves each parser setting once, taking a JVM system property first, then its environment
 * variable, then a default. The bucket and stream names are lazy, so a missing value prints an
 * error and exits with -1 only when something first reads it.
 */
package com.amazonaws.emr.telemetry.spark.conf

object ParserConf {
  /**
   * toBoolean throws on any value other than true or false, ignoring case.
   */
  val includeSensitiveFields: Boolean = sys.props.getOrElse(
    "include.sensitive.fields", sys.env.getOrElse("INCLUDE_SENSITIVE_FIELDS", "false")).toBoolean

  val outputDestinationType: String = sys.props.getOrElse("output.destination.type",
    sys.env.getOrElse("OUTPUT_DESTINATION_TYPE", "console"))

  lazy val outputBucketName: String = sys.props.getOrElse("output.bucket.name",
    sys.env.getOrElse("OUTPUT_BUCKET_NAME", {
      Console.err.println("Output bucket must be specified with either the output.bucket.name system property or OUTPUT_BUCKET_NAME environment variable")
      sys.exit(-1)
    }))

  /**
   * Points the S3 and Firehose clients at another endpoint, such as a local stand-in.
   */
  val endpointUrl: Option[String] = sys.props.get("aws.endpoint.url").orElse(sys.env.get("AWS_ENDPOINT_URL"))

  lazy val deliveryStreamName: String = sys.props.getOrElse("delivery.stream.name",
    sys.env.getOrElse("DELIVERY_STREAM_NAME", {
      Console.err.println("Kinesis Firehose delivery stream name must be specified with either the delivery.stream.name system property or DELIVERY_STREAM_NAME environment variable")
      sys.exit(-1)
    }))
}
