/*
 * Checks that an object mixing in Library.ImportTrait makes Library's public members usable
 * through an import: vals, generic curried defs, type aliases, classes, objects and implicit
 * classes. The private val is not reachable that way.
 */
package norveza.macros.anno

import org.junit.Assert._
import org.junit.Test

@CreateImportTrait object Library {
  val answer: Int = 42
  def pair[A](a: A)(n: Int): (A, Int) = (a, n)
  type Name = String
  class Box(val content: Int)
  object Inner { val inside = 7 }
  implicit class Twice(i: Int) { def twice: Int = i * 2 }
  private val hidden = 0
}

object Imported extends Library.ImportTrait

class CreateImportTraitTest {
  import Imported._

  @Test def importTraitForwardsThePublicMembers(): Unit = {
    val name: Name = "n"
    assertEquals(42, answer)
    assertEquals(("n", 3), pair(name)(3))
    assertEquals(5, new Box(5).content)
    assertEquals(7, Inner.inside)
    assertEquals(8, 4.twice)
    assertFalse(norveza.macros.Util.typechecks("norveza.macros.anno.Imported.hidden"))
  }
}
