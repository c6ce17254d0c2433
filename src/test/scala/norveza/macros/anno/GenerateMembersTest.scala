/*
 * Checks the members that @GenerateMembers builds over the Rectangle held in delegate. Properties
 * read and write through to it, and read-only ones can't be assigned. Events expose the last event
 * handled. Flat members of a @GenerateGlobals class answer to bare names inside an extension.
 */
package norveza.macros.anno

import scala.language.experimental.macros

import javafx.scene.input.{MouseButton, MouseEvent}
import javafx.scene.shape.Rectangle

import org.junit.Assert._
import org.junit.Test

import norveza.cores._
import norveza.wrapping.javafx._

class RectangleMembers(val delegate: Rectangle) {
  @GenerateMembers def members = MembersDeep[javafx.scene.shape.Rectangle]
}

object Boxes {
  @GenerateGlobals class Box(val delegate: Rectangle) {
    @GenerateMembers def members = MembersFlat[javafx.scene.shape.Rectangle]
  }

  @extension class BoxOps(box: Box) {
    def widen(): Unit = width = arcWidth.doubleValue * 2
  }
}

class GenerateMembersTest {
  import Boxes._

  @Test def membersReadAndWriteTheProperties(): Unit = {
    val rectangle = new Rectangle
    val members = new RectangleMembers(rectangle)
    members.width = 30.0
    assertEquals(30.0, rectangle.getWidth, 0)
    // A width set on the rectangle directly also shows through the member.
    rectangle.setWidth(40)
    assertEquals(40.0, members.width.doubleValue, 0)
    assertFalse(members.hover)
    assertFalse(norveza.macros.Util.typechecks("(null: norveza.macros.anno.RectangleMembers).hover = true"))
  }

  @Test def eventsHoldTheLastEventHandled(): Unit = {
    val rectangle = new Rectangle
    val members = new RectangleMembers(rectangle)
    // Before any click the value is null. Calling getOnMouseClicked.handle directly relies on a
    // handler already being installed on the rectangle.
    assertNull(members.onMouseClicked.v)
    val click = new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.PRIMARY, 1,
      false, false, false, false, true, false, false, false, false, false, null)
    rectangle.getOnMouseClicked.handle(click)
    assertSame(click, members.onMouseClicked.v)
  }

  @Test def flatMembersOfAGlobalsClassAnswerAsGlobals(): Unit = {
    val rectangle = new Rectangle
    rectangle.setArcWidth(7)
    // widen reads arcWidth 7 and sets the width to 7 * 2 = 14.
    new Box(rectangle).widen()
    assertEquals(14.0, rectangle.getWidth, 0)
  }
}
