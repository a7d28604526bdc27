/*
 * Strips identifying data from Spark application records before they are collected. The
 * application name is cleared. The configuration map keeps only entries whose key passes an
 * allow-list, then survives a deny-list, and whose value holds no already-redacted text, no S3
 * location and no URL with an embedded user and password. Each key check pairs an exact-name list
 * with a regex list, and the deny checks run after the allow checks, so a key admitted by a broad
 * allow pattern can still be dropped. Private overloads shorten executor hostnames to their first
 * label and clear plan texts, tables, locations and paths from queries and their inputs, all
 * through copy.
 */
package com.amazonaws.emr.telemetry.spark

import com.amazonaws.emr.telemetry.spark.data._

/**
 * Holds only immutable vals, built once on first access to the object. redact is overloaded by
 * argument type, so each record kind gets its own rule under one name.
 */
object Redactor {
  /**
   * Exact key names, checked with Seq.contains as a case-sensitive linear scan per key. A key
   * listed here is admitted without any pattern matching, but it still goes through every deny
   * check in redact(conf).
   */
  private val ConfKeyWhitelist = Seq(
    "spark.authenticate",
    "spark.authenticate.enableSaslEncryption",
    "spark.checkpoint.compress",
    "spark.core.connection.ack.wait.timeout",
    "spark.cores.max",
    "spark.decommissioning.timeout.threshold",
    "spark.default.parallelism",
    "spark.deploy.maxExecutorRetries",
    "spark.driver.allowMultipleContexts",
    "spark.driver.maxResultSize",
    "spark.driver.userClassPathFirst",
    "spark.emr.maximizeResourceAllocation",
    "spark.eventLog.compress",
    "spark.eventLog.buffer.kb",
    "spark.executor.heartbeat.maxFailures",
    "spark.executor.heartbeatInterval",
    "spark.executor.instances",
    "spark.executor.userClassPathFirst",
    "spark.history.kerberos.enabled",
    "spark.history.retainedApplications",
    "spark.history.ui.acls.enable",
    "spark.history.ui.maxApplications",
    "spark.io.encryption.enabled",
    "spark.io.encryption.keygen.algorithm",
    "spark.io.encryption.keySizeBits",
    "spark.kryo.referenceTracking",
    "spark.kryo.registrationRequired",
    "spark.kryo.unsafe",
    "spark.livy.spark_major_version",
    "spark.logLineage",
    "spark.maxRemoteBlockSizeFetchToMem",
    "spark.maximizeResourceAllocation",
    "spark.max.fetch.failures.per.stage",
    "spark.port.maxRetries",
    "spark.pyspark.virtualenv.enabled",
    "spark.pyspark.virtualenv.python_version",
    "spark.pyspark.virtualenv.type",
    "spark.python.profile",
    "spark.python.worker.memory",
    "spark.python.worker.reuse",
    "spark.r.backendConnectionTimeout",
    "spark.r.numRBackendThreads",
    "spark.rdd.compress",
    "spark.rdd.parallelListingThreshold",
    "spark.scheduler.maxRegisteredResourcesWaitingTime",
    "spark.scheduler.minRegisteredResourcesRatio",
    "spark.scheduler.mode",
    "spark.scheduler.pool",
    "spark.scheduler.revive.interval",
    "spark.serializer",
    "spark.serializer.objectStreamReset",
    "spark.sparkr.use.daemon",
    "spark.sql.allowMultipleContexts",
    "spark.sql.autoBroadcastJoinThreshold",
    "spark.sql.caseSensitive",
    "spark.sql.catalogImplementation",
    "spark.sql.decimalOperations.allowPrecisionLoss",
    "spark.sql.dialect",
    "spark.sql.extendedEventInfo",
    "spark.sql.groupByAliases",
    "spark.sql.groupByOrdinal",
    "spark.sql.hive.caseSensitiveInferenceMode",
    "spark.sql.hive.metastore.version",
    "spark.sql.hive.version",
    "spark.sql.hive.exec.max.dynamic.partitions",
    "spark.sql.inMemoryTableScanStatistics.enable",
    "spark.sql.join.preferSortMergeJoin",
    "spark.sql.orderByOrdinal",
    "spark.sql.parser.quotedRegexColumnNames",
    "spark.sql.pivotMaxValues",
    "spark.sql.retainGroupColumns",
    "spark.sql.shuffle.partitions",
    "spark.sql.streaming.blockInterval",
    "spark.sql.streaming.commitProtocolClass",
    "spark.sql.streaming.concurrentJobs",
    "spark.sql.streaming.metricsEnabled",
    "spark.sql.streaming.minBatchesToRetain",
    "spark.sql.streaming.multipleWatermarkPolicy",
    "spark.sql.streaming.noDataMicroBatches.enabled",
    "spark.sql.streaming.numRecentProgressUpdates",
    "spark.sql.streaming.schemaInference",
    "spark.sql.streaming.stateStore.providerClass",
    "spark.sql.thriftserver.scheduler.pool",
    "spark.sql.thriftserver.ui.retainedSessions",
    "spark.sql.thriftserver.ui.retainedStatements",
    "spark.sql.ui.extendedInfo",
    "spark.sql.ui.pruneCachedInMemoryRelation",
    "spark.sql.ui.retainedExecutions",
    "spark.sql.unsafe.enabled",
    "spark.sql.variable.substitute",
    "spark.sql.variable.substitute.depth",
    "spark.ssl.enabled",
    "spark.ssl.enabledAlgorithms",
    "spark.ssl.noCertVerification",
    "spark.ssl.protocol",
    "spark.ssl.ui.enabled",
    "spark.ssl.ui.enabledAlgorithms",
    "spark.stage.attempt.ignoreOnDecommissionFetchFailure",
    "spark.stage.maxConsecutiveAttempts",
    "spark.streaming.blockInterval",
    "spark.streaming.concurrentJobs",
    "spark.streaming.fileStream.minRememberDuration",
    "spark.streaming.gracefulStopTimeout",
    "spark.streaming.stopGracefullyOnShutdown",
    "spark.streaming.stopSparkContextByDefault",
    "spark.streaming.ui.retainedBatches",
    "spark.streaming.unpersist",
    "spark.task.cpus",
    "spark.task.maxDirectResultSize",
    "spark.task.maxFailures",
    "spark.task.reaper.enabled",
    "spark.task.reaper.killTimeout",
    "spark.ui.enabled",
    "spark.ui.https.enabled",
    "spark.ui.killEnabled",
    "spark.ui.retainedJobs",
    "spark.ui.retainedStages",
    "spark.ui.retainedTasks",
    "spark.ui.showConsoleProgress",
    "spark.unsafe.sorter.spill.reader.buffer.size",
    "spark.yarn.am.attemptFailuresValidityInterval",
    "spark.yarn.am.waitTime",
    "spark.yarn.executor.failuresValidityInterval",
    "spark.yarn.heterogeneousExecutors.enabled",
    "spark.yarn.historyServer.allowTracking",
    "spark.yarn.isPython",
    "spark.yarn.max.executor.failures",
    "spark.yarn.maxAppAttempts",
    "spark.yarn.preserve.staging.files",
    "spark.yarn.shuffle.stopOnFailure",
    "spark.yarn.submit.waitAppCompletion",
    "spark.yarn.user.classpath.first",
    "zeppelin.interpreter.max.poolsize",
    "zeppelin.interpreter.output.limit",
    "zeppelin.pyspark.useIPython",
    "zeppelin.spark.concurrentSQL",
    "zeppelin.spark.enableSupportedVersionCheck",
    "zeppelin.spark.importImplicit",
    "zeppelin.spark.maxResult",
    "zeppelin.spark.printREPLOutput",
    "zeppelin.spark.sql.interpolation",
    "zeppelin.spark.useHiveContext",
    "zeppelin.spark.useNew"
  )

  /**
   * Tried with findFirstIn, which searches the whole key. The leading ^ pins each pattern to the
   * start, and most lack a trailing $, so they act as prefix tests: spark.executor.memoryOverhead
   * matches the memory pattern. The two S3 patterns differ in reach: [^a.]* cannot step over an a,
   * so spark.hadoop.fs.s3a.endpoint is not admitted by the general one, while
   * spark.hadoop.fs.s3a.impl still passes through the impl pattern.
   */
  private val ConfKeyWhitelistRegexes = Seq(
    """^spark\..+[Ee]nabled$""".r,
    """^spark\.akka\.""".r,
    """^spark\.blacklist\.""".r,
    """^spark\.broadcast\.""".r,
    """^spark\.buffer\.""".r,
    """^spark\.cleaner\.""".r,
    """^spark\.debug\.""".r,
    """^spark\.dynamicAllocation\.""".r,
    """^spark\.executor\.logs\.rolling\.""".r,
    """^spark\.files\.""".r,
    """^spark\.hadoop\.fs\.s3[^.]*\.impl""".r,
    """^spark\.hadoop\.fs\.s3[^a.]*\.""".r,
    """^spark\.history\.fs\.(?:cleaner|update).""".r,
    """^spark\.io\.compression\.""".r,
    """^spark\.kryoserializer\.buffer""".r,
    """^spark\.locality\.wait""".r,
    """^spark\.memory\.""".r,
    """^spark\.network\.""".r,
    """^spark\.reducer\.""".r,
    """^spark\.rpc\.""".r,
    """^spark\.scheduler\.blacklist\.""".r,
    """^spark\.scheduler\.listenerbus\.""".r,
    """^spark\.security\.credentials\.[^.]+\.enabled""".r,
    """^spark\.shuffle\.""".r,
    """^spark\.speculation""".r,
    """^spark\.sql\..+[sS]ize""".r,
    """^spark\.sql\..+[tT]hreshold""".r,
    """^spark\.sql\..+[tT]imeout""".r,
    """^spark\.sql\..+[eE]nabled?""".r,
    """^spark\.sql\.adaptive\.""".r,
    """^spark\.sql\.avro\.""".r,
    """^spark\.sql\.bloomFilterJoin\.""".r,
    """^spark\.sql\.cbo\.""".r,
    """^spark\.sql\.codegen""".r,
    """^spark\.sql\.dataPrefetch\.""".r,
    """^spark\.sql\.debug\.""".r,
    """^spark\.sql\.dynamicPartitionPruning\.""".r,
    """^spark\.sql\.execution\.arrow\.""".r,
    """^spark\.sql\.files\.""".r,
    """^spark\.sql\.function\.""".r,
    """^spark\.sql\.hive\.convert""".r,
    """^spark\.sql\.hive\.thriftServer\.""".r,
    """^spark\.sql\.inMemoryColumnarStorage\.""".r,
    """^spark\.sql\.legacy\.""".r,
    """^spark\.sql\.optimizer\.""".r,
    """^spark\.sql\.orc\.""".r,
    """^spark\.sql\.parquet\.""".r,
    """^spark\.sql\.repl\.""".r,
    """^spark.sql\.sources\.""".r,
    """^spark\.sql\.statistics\.""".r,
    """^spark\.sql\.streaming\.[^.]+\.log\.cleanupDelay""".r,
    """^spark\.sql\.thriftServer\.""".r,
    """^spark\.storage\.""".r,
    """^spark.streaming.backpressure.""".r,
    """^spark\.streaming\.driver\.writeAheadLog\.""".r,
    """^spark\.streaming\.dynamicAllocation\.""".r,
    """^spark\.streaming\.kafka\.""".r,
    """^spark\.streaming\.kinesis\.""".r,
    """^spark\.streaming\.receiver\.""".r,
    """^spark\.(?:yarn\.)?[^.]+\.cores""".r,
    """^spark\.(?:yarn\.)?[^.]+\.memory(?:Overhead(?:Factor)?)?""".r,
    """^spark\.yarn\.blacklist\.""".r,
    """^spark\.yarn\.scheduler\.""".r
  )

  /**
   * Exact names removed after both allow checks, so a name listed here is dropped even when an
   * allow pattern would match it. As with the allow-list, comparison is exact and case-sensitive,
   * so spark.Files would not be caught here.
   */
  private val ConfKeyBlacklist = Seq(
    // This config includes the app name supplied by the user. We don't want to collect that.
    "spark.app.name",
    // These configs may include environment variables.
    "spark.driver.args",
    "spark.driver.extraClassPath",
    "spark.driver.extraJavaOptions",
    "spark.driver.extraLibraryPath",
    "spark.executor.extraClassPath",
    "spark.executor.extraJavaOptions",
    "spark.executor.extraLibraryPath",
    // We don't want to collect customer file paths, jar paths, or Python/R script paths.
    "spark.files",
    "spark.repl.local.jars",
    "spark.sql.warehouse.dir",
    "spark.submit.pyFiles",
    "spark.yarn.archive",
    "spark.yarn.dist.archives",
    "spark.yarn.dist.files",
    "spark.yarn.dist.jars",
    "spark.yarn.dist.pyFiles",
    "spark.yarn.secondary.jars"
  )

  /**
   * These match anywhere in the key unless anchored with ^. The (?i) pattern drops any key
   * containing pass, token, email, secret or access key in any case, such as
   * spark.ssl.keyStorePassword or spark.hadoop.fs.s3.awsSecretAccessKey, even if an allow-list
   * entry would admit it.
   */
  private val ConfKeyBlacklistRegexes = Seq(
    """^spark\.hadoop\.fs\.[^.]+\.bucket\.""".r.unanchored,
    """(?:appMaster|driver|executor)Env""".r.unanchored,
    """^spark\.jars""".r.unanchored,
    """(?i)(?:pass|token|email|secret|access\.?key)""".r.unanchored
  )

  private val ConfValueBlacklistRegexes = Seq(
    // Don't allow values that were already redacted.
    """redacted""".r.unanchored,
    // Don't allow S3 locations.
    """s3\w*://""".r.unanchored,
    // Don't allow URLs with embedded credentials.
    """://[^ :]+:[^ @]+@""".r.unanchored
  )

  /**
   * Public entry point. Only app_name and conf are replaced, and every other field of the record
   * keeps its value through copy. The name also cannot survive inside conf, since spark.app.name
   * sits on the exact deny-list.
   */
  def redact(app: Application): Application = app.copy(
    app_name = None,
    conf = redact(app.conf)
  )

  /**
   * Keeps an entry only if all five steps accept it. An empty map gives an empty map, and the
   * input map is left as it was.
   */
  private def redact(conf: Map[String, String]) =
    conf
      .filterKeys(key => key.startsWith("spark.") || key.startsWith("zeppelin."))
      .filterKeys(key =>
        ConfKeyWhitelist.contains(key) ||
        ConfKeyWhitelistRegexes.exists(_.findFirstIn(key).isDefined)
      )
      .filterKeys(!ConfKeyBlacklist.contains(_))
      .filterKeys(key => !ConfKeyBlacklistRegexes.exists(_.findFirstIn(key).isDefined))
      .filter { case (_, v) => !ConfValueBlacklistRegexes.exists(_.findFirstIn(v).isDefined) }

  // Strip the domain from hostnames, e.g. ip-xx-xx-xx-xx.internal.example to ip-xx-xx-xx-xx.
  private def redact(executor: Executor): Executor =
    // indexOf gives -1 when the host has no dot and 0 when it starts with one. Both fall to the
    // default case, so such hosts come back unchanged.
    executor.host.indexOf('.') match {
      // substring(0, i) keeps the characters before the first dot: ip-10-0-0-1.ec2.internal has i
      // = 11 and becomes ip-10-0-0-1.
      case i if i > 0 => executor.copy(host = executor.host.substring(0, i))
      // Returns the same Executor instance rather than a copy.
      case _ => executor
    }

  // Drops the plan texts and redacts the conf and inputs.
  private def redact(query: Query): Query = query.copy(
    conf = redact(query.conf),
    inputs = query.inputs.map(redact),
    parsed_logical_plan = None,
    analyzed_logical_plan = None,
    optimized_logical_plan = None,
    physical_plan = None
  )

  // Drops the locations and paths of an input.
  private def redact(input: Input): Input = input.copy(
    location = None,
    table = None,
    paths = Seq.empty
  )
}
