/*
 * Builds one sample of each annotation and macro, and prints one line per feature from main with
 * no assertions, so the output has to be read by eye. The annotated declarations at the top are
 * the inputs, and main uses them from top to bottom. Some lines depend on earlier ones:
 * settings.volume is set to 7 before louder() raises it.
 */
package norveza.example

import scala.language.experimental.macros

import java.util.ArrayList

import javafx.scene.shape.Rectangle

import norveza.cores._
import norveza.macros.Extension
import norveza.macros.Util._
import norveza.macros.anno._
import norveza.wrapping.javafx._

/** Uses the annotations and macros together, as a caller does, and prints what each gives. */
object Example {

  @extension class Greeting(name: String) {
    def greet: String = "hello, " + extended
  }

  /**
   * get and size() are not declared here and go to the wrapped list; with "a" and "b" in it, last
   * is get(2 - 1), which is "b".
   */
  @Template class Letters(list: ArrayList[String]) extends ToWrap[ArrayList[String]] {
    def last: String = get(size() - 1)
    @Wrap val isEmpty: Boolean
  }

  @GenerateGlobals class Lamp {
    var brightness = 1
    def dim(by: Int): Unit = brightness -= by
    @Bind var colour: String = "white"
  }

  /**
   * Bare names reach the lamp: brightness goes from 1 to 11, dim(3) leaves 8, and colour becomes
   * "yellow", as main prints after turnUp.
   */
  @extension class LampSwitch(lamp: Lamp) {
    def turnUp(): Unit = {
      brightness = brightness + 10
      dim(3)
      colour = "yellow"
    }
  }

  @CreateImportTrait object Units {
    val metre: Double = 1.0
    /**
     * Measures.kilometres(2) prints 2 * 1000 * 1.0 = 2000.0.
     */
    def kilometres(n: Double): Double = n * 1000 * metre
  }

  object Measures extends Units.ImportTrait

  class Settings {
    @Bind var volume: Int = 5
    @Bind val limit: Int = 11
    /**
     * Left as _, title prints null.
     */
    @Bind var title: String = _
  }

  @GenEnumMem def months = _GenEnumMem[java.time.Month]

  class Shape(val delegate: Rectangle) {
    @GenerateMembers def members = MembersDeep[javafx.scene.shape.Rectangle]
  }

  @BindableImplicit class Louder(b: Bindable[Int]) {
    def louder(): Unit = b.set(b.v + 1)
  }

  def main(args: Array[String]): Unit = {
    println("gitVersion: " + gitVersion)
    println("typechecks(\"1 + 1\"): " + typechecks("1 + 1") + ", typechecks(\"1 + true\"): " + typechecks("1 + true"))
    println("typeToString: " + Map(1 -> "one").typeToString)
    println("@extension: " + "world".greet)

    val list = new ArrayList[String]
    list.add("a")
    list.add("b")
    val letters = new Letters(list)
    println("@Template and @Wrap: last " + letters.last + ", size " + letters.size() + ", isEmpty " + letters.isEmpty)

    val lamp = new Lamp
    lamp.turnUp()
    println("@GenerateGlobals: brightness " + lamp.brightness + ", colour " + lamp.colour)
    println("@CreateImportTrait: " + Measures.kilometres(2))

    val settings = new Settings
    settings.volume = 7
    println("@Bind: volume " + settings.volumeBindable.v + ", limit " + settings.limit + ", title " + settings.title)
    println("@GenEnumMem: " + JANUARY + ", " + all.size + " months")

    val rectangle = new Rectangle
    val shape = new Shape(rectangle)
    shape.width = 12.0
    println("@GenerateMembers: width " + rectangle.getWidth + ", hover " + shape.hover)

    // The Int getter converts to a Louder over volumeBindable, so the set changes the field
    // itself: 7 becomes 8.
    settings.volume.louder()
    println("@BindableImplicit: volume " + settings.volume)
  }
}
