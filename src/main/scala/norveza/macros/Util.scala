package norveza.macros

import java.io.File

import scala.language.experimental.macros
import scala.reflect.macros.{ParseException, TypecheckException}
import scala.reflect.macros.whitebox.Context
import scala.sys.process.Process
import scala.util.Try

object Util {

  /**
   * used by the norveza macros to extract current project's git information
   *
   * @param folder the folder in which to make the git call
   * @return a string containing the current git tag, the number of commits and the current short hash
   */
  def getGitVersionConsole(folder: File = new File(".")) = {
    // Each lazy call runs once, when the string below is built. A nonzero git exit or a
    // non-numeric count throws here.
    lazy val commits = Process("git rev-list --count HEAD", folder).!!.trim.toInt
    lazy val tag = Process("git describe --always HEAD", folder).!!.trim
    lazy val hash = Process("git rev-parse --short HEAD", folder).!!.trim

    // For example, tag v1.0 with 42 commits and hash abc1234 gives "v1.0 commits-42 hash-abc1234".
    s"$tag commits-$commits hash-$hash"
  }

  val UnknownVersion = "Unknown Version"

  /**
   * evaluates to the current scala project's git information (current tag, commits, hash)
   */
  def gitVersion: String = macro gitVersionImpl

  def gitVersionImpl(c: Context): c.Tree = {
    import c.universe._

    // Git runs in the folder of the source file holding the call, not in the build's working
    // directory.
    val file = new File(c.macroApplication.pos.source.file.canonicalPath)
    val path = file.getParentFile
    // Any git failure makes the expansion fall back to UnknownVersion and log a compile warning.
    scala.util.Try {
      q"${getGitVersionConsole(path)}"
    } getOrElse {
      c.warning(c.enclosingPosition, "couldn't get the git-version (is git installed? is this a git-project?)")
      q"norveza.macros.Util.UnknownVersion"
    }
  }

  /**
   * evaluates to true iff the argument is syntactically and type-correct
   */
  def typechecks(code: String): Boolean = macro typechecksImpl

  def typechecksImpl(c: Context)(code: c.Expr[String]): c.Expr[Boolean] = {
    import c.universe._
    try {
      code match {
        // Only a string literal matches. The braces let several statements parse as one block.
        case Expr(Literal(Constant(codeStr: String))) =>
          val parsed = c.parse(s"{$codeStr}")
          c.typecheck(parsed)
          c.Expr(q"true")
      }
    } catch {
      // Only type errors yield false. Parse errors and any other failure become compile errors.
      case e: TypecheckException => c.Expr(q"false")
      case e: ParseException => c.error(c.enclosingPosition, e.getMessage); ???
      case e: Throwable => c.error(c.enclosingPosition, e.getMessage); ???
    }
  }

  implicit class AddTypeToString[A](x: A) {

    /**
     * prints a type to string
     */
    def typeToString: String = macro typeToStringImpl[A]
  }

  /**
   * WeakTypeTag lets abstract type parameters print by name.
   */
  def typeToStringImpl[A: c.WeakTypeTag](c: Context): c.Tree = {
    import c.universe._
    val t = weakTypeOf[A]
    val string = t.toString
    q"$string"
  }
}
