/*
 * JUnit checks of the three Util macros: the format of gitVersion, typechecks on code with and
 * without a type error, and the static type that typeToString prints.
 */
package norveza.macros

import org.junit.Assert._
import org.junit.Test

import norveza.macros.Util._

class UtilTest {

  @Test def gitVersionDescribesTheClone(): Unit = {
    assertTrue(gitVersion, gitVersion.matches("\\S+ commits-\\d+ hash-[0-9a-f]+"))
  }

  @Test def typechecksTellsGoodCodeFromATypeError(): Unit = {
    assertTrue(typechecks("val a: Int = 1; a + 1"))
    assertFalse(typechecks("val a: Int = \"one\""))
  }

  @Test def typeToStringPrintsTheStaticType(): Unit = {
    assertEquals("List[Int]", List(1).typeToString)
  }
}
