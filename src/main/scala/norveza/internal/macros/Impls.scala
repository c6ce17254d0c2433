package norveza.internal.macros

import scala.reflect.macros.whitebox.Context

import norveza.macros.anno.Impl

/**
 * The conversions that @BindableImplicit generates: the argument, the getter of a @Bind field,
 * becomes that field's bindable, handed to the class or def that the conversion was named after.
 */
class Impls(context: Context) extends Impl(context) {
  import c.universe._

  def addAnyToBindable(x: c.Tree): c.Tree = {
    val conversion = c.macroApplication.symbol.asMethod
    val name = conversion.name.toString
    val target = name.substring(0, name.lastIndexOf("toBindable"))
    val isClass = conversion.returnType.typeSymbol.name.toString == target
    val targetName: Name = if (isClass) TypeName(target) else TermName(target)
    def retarget(fun: Tree): Tree = fun match {
      case TypeApply(f, _) => retarget(f)
      case Select(qualifier, _) => Select(qualifier, targetName)
      case Ident(_) => Ident(targetName)
    }
    val q"$fun(...$_)" = c.macroApplication
    val bindable = implToBindable(x)
    if (isClass) q"new ${retarget(fun)}($bindable)" else q"${retarget(fun)}($bindable)"
  }

  def addAnyToROBindable(x: c.Tree): c.Tree = addAnyToBindable(x)
}
