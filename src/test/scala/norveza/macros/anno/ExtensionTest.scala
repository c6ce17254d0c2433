/*
 * Checks that an @extension method works on a plain String and that toShout gives the same
 * instance for the same value.
 */
package norveza.macros.anno

import org.junit.Assert._
import org.junit.Test

import norveza.cores._

object Shouting {
  @extension class Shout(s: String) {
    def shout: String = extended.toUpperCase + "!"
  }
}

class ExtensionTest {
  import Shouting._

  @Test def extensionAddsMethodsAndIsMadeOncePerValue(): Unit = {
    assertEquals("HI!", "hi".shout)
    assertSame(toShout("hi"), toShout("hi"))
  }
}
