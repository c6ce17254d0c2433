/*
 * Expands a definition written as _GenEnumMem[T, ...] into one val per public static field of T's
 * runtime class whose type is that class, plus allMap from field name to value and all listing its
 * values.
 */
package norveza.macros.anno

import scala.util.Try

trait ImplGenEnumMem {
  this: Impl =>

  import c.universe._

  def implGenEnumMem(annottees: Tree*): Tree = {

    val inputs = annottees.toList
    val cc = inputs(0)
    // Any other shape of the first annottee throws a MatchError.
    val tpeSymbol = cc match {
      case q"def $name = _GenEnumMem[$tpe, ..$tail]" =>
        tpe
    }

    val clazzString1 = tpeSymbol.toString
    // Swaps the last dot for a dollar, so a.B.C becomes a.B$C, the JVM name of a nested class,
    // which is tried when loading the plain name fails.
    val clazzString2 = clazzString1.reverse.replaceFirst("\\.", "\\$").reverse

    val clazz = scala.util.Try(Class.forName(clazzString1)) getOrElse Class.forName(clazzString2)

    val fieldNames =
      clazz.getDeclaredFields.toList
        .filter(field => java.lang.reflect.Modifier.isStatic(field.getModifiers))
        .filter(field => java.lang.reflect.Modifier.isPublic(field.getModifiers))
        .filter(field => field.getType == clazz)
        .map(_.getName)

    val terms = fieldNames.map(name => TermName(name))
    val valTerms =
      terms
        .map(term =>
          q"val $term = ${c.parse(tpeSymbol + "." + term)}"
        )
    val mapEntrys =
      terms
        .map(term =>
          q"""${Constant(term.toString)} -> $term"""
        )

    q"""

        lazy val allMap = Map[String, $tpeSymbol](..$mapEntrys)
        lazy val all: List[$tpeSymbol] = allMap.values.toList

        ..$valTerms

      """
  }
}
