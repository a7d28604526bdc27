/*
 * Adds small helpers: StringExt turns string parsing into Options, with a failed parse giving None
 * instead of throwing. Implicit conversions on the TreeMap and LinkedHashSet companion objects
 * make `from` factories available there.
 */
package com.amazonaws.emr.telemetry.spark

import scala.collection.{immutable, mutable}
import scala.language.implicitConversions
import scala.util.{Failure, Success, Try}

object implicits {
  implicit class StringExt(s: String) {

    /**
     * parseBoolean does not throw, so any text other than "true" (case ignored) gives Some(false),
     * not None.
     */
    def toBooleanOption: Option[Boolean] = Try(java.lang.Boolean.parseBoolean(s)) match {
      case Success(b) => Some(b)
      case Failure(_) => None
    }

    def toIntOption: Option[Int] = Try(s.toInt) match {
      case Success(i) => Some(i)
      case Failure(_) => None
    }

    def toLongOption: Option[Long] = Try(s.toLong) match {
      case Success(i) => Some(i)
      case Failure(_) => None
    }

    def toDoubleOption: Option[Double] = Try(s.toDouble) match {
      case Success(d) => Some(d)
      case Failure(_) => None
    }
  }

  object TreeMap {
    /**
     * The given ordering sets the key order, and a later pair with the same key replaces the
     * earlier one.
     */
    def from[K, V](it: Iterable[(K, V)])(implicit ordering: Ordering[K]): immutable.TreeMap[K, V] = {
      new immutable.TreeMap[K, V]()(ordering) ++ it
    }
  }

  implicit def fromTreeMap(m: immutable.TreeMap.type): TreeMap.type = TreeMap

  object LinkedHashSet {
    /**
     * Insertion order is kept and repeated elements are dropped, so (b, a, b) gives b, a.
     */
    def from[T](it: Iterable[T]): mutable.LinkedHashSet[T] = {
      new mutable.LinkedHashSet[T]() ++ it
    }
  }

  implicit def fromLinkedHashSet(m: mutable.LinkedHashSet.type): LinkedHashSet.type = LinkedHashSet
}
