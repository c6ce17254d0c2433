/*
 * Checks that a @BindableImplicit class or def, applied to the getter of a @Bind field, receives
 * that field's bindable, so its set changes the field.
 */
package norveza.macros.anno

import org.junit.Assert._
import org.junit.Test

import norveza.cores._
import norveza.wrapping.javafx._

class Holder {
  @Bind var count: Int = 2
}

class Adder(b: Bindable[Int]) {
  def add(n: Int): Unit = b.set(b.v + n)
}

object Conversions {
  @BindableImplicit class Doubler(b: Bindable[Int]) {
    def double(): Unit = b.set(b.v * Doubler.factor)
  }

  object Doubler {
    val factor = 2
  }

  @BindableImplicit class Shower(b: ROB[Int]) {
    def show: String = "count " + b.v
  }

  /**
   * Its return type name Adder differs from adder, so the conversion becomes a call rather than
   * new: h.count.add(3) takes 4 to 7.
   */
  @BindableImplicit def adder(b: Bindable[Int]): Adder = new Adder(b)
}

class BindableImplicitTest {
  import Conversions._

  @Test def conversionsHandOnTheFieldsBindable(): Unit = {
    val h = new Holder
    h.count.double()
    assertEquals(4, h.count)
    assertEquals("count 4", h.count.show)
    h.count.add(3)
    assertEquals(7, h.count)
  }
}
