/*
 * Supplies check, which takes the macro Context implicitly and does nothing.
 */
package norveza.internal

import scala.reflect.macros.blackbox.Context

object License {

  def check()(implicit c: Context): Unit = {
  }
}
