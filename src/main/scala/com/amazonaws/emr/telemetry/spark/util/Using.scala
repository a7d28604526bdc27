package com.amazonaws.emr.telemetry.spark.util

import scala.util.Try

object Using {
  /**
   * Opens the resource, runs the block on it and always closes it; a failure to open, in the block
   * or on close gives a Failure.
   */
  def apply[R <: AutoCloseable, A](resource: => R)(f: R => A): Try[A] = Try {
    val r = resource
    try f(r) finally r.close()
  }
}
