/*
 * Expands the macro annotations found in a list of definition trees, using the macro context and
 * the impl functions supplied by the Impl self-type. expandScope first groups each class or trait
 * with its same-named object. It then feeds each group to expand, which strips one recognised
 * annotation from the head tree and hands the cleaned tree and its companion to the matching impl
 * function. The first tree of the result is expanded again until no recognised annotation is left,
 * and every other tree it produced goes back through recmap to be expanded on its own.
 */
package norveza.macros.anno

trait ImplExpandAnnotation { this: Impl ⇒
  import c.universe._

  /**
   * The right side is by-name, so in a foldLeft the first defined option wins and later ones are
   * still evaluated but ignored.
   */
  implicit class OrForOption[A](x: Option[A]) {
    def ||(y: ⇒ Option[A]) = if (x.isDefined) x else y
  }

  /**
   * A block is split into its statements, so an impl function can return several definitions at
   * once; any other tree becomes a one-element list.
   */
  def toList(x: Tree): List[Tree] = x match {
    case q"{..$decls}" ⇒ decls
    case _             ⇒ x :: Nil
  }

  implicit class extList[A](x: List[A]) {
    // Maps the list; Continue results are fed back into the input, End results are collected (in reverse order)
    def recmap[B](f: A ⇒ List[RecRes[B, A]]): List[B] = {
      var result = List.empty[B]
      var tmp = x
      while (tmp != Nil) {
        val cur = tmp.head
        tmp = tmp.tail
        // Continue items are pushed in front of the remaining input, so they are handled next:
        // with input [a, b] and f(a) = [End(x), Continue(c)], c is processed before b.
        for (r ← f(cur))
          r match {
            case End(a) ⇒ result = a :: result
            case Continue(l) ⇒ tmp = l :: tmp
          }
      }
      result
    }
  }

  /**
   * End carries a finished output and Continue carries a new input for recmap to process again.
   */
  abstract class RecRes[+A, +B]
  case class End[A](x: A) extends RecRes[A, Nothing]
  case class Continue[B](x: B) extends RecRes[Nothing, B]

  /**
   * The result has one list per tree: other trees alone, then each class or trait paired as
   * [class, object] with a same-named object, then objects left without a class.
   */
  def group(x: List[Tree]): List[List[Tree]] = {
    var classes = Map[String, Tree]()
    var objects = Map[String, Tree]()
    var rest: List[Tree] = Nil
    for (t ← x) {
      t match {
        case q"$mods class $tpname[..$tparams] $ctorMods(...$paramss) extends { ..$earlydefns } with ..$parents { $self => ..$stats }" ⇒
          val key = s"$tpname"
          // Classes and traits share one map, so a class and a trait with the same name also trip
          // this assert.
          assert(!(classes isDefinedAt key), s"Class $tpname is defined twice, after expanding annotations!")
          classes += key → t
        case q"$mods trait $tpname[..$tparams] extends { ..$earlydefns } with ..$parents { $self => ..$stats }" ⇒
          val key = s"$tpname"
          assert(!(classes isDefinedAt key), s"Trait $tpname is defined twice, after expanding annotations!")
          classes += key → t
        case q"$mods object $tname extends { ..$earlydefns } with ..$parents { $self => ..$body }" ⇒
          val key = s"$tname"
          assert(!(objects isDefinedAt key), s"Object $tname is defined twice, after expanding annotations!")
          objects += key → t
        case x ⇒
          rest = x :: rest
      }
    }

    val groups = classes.toList.map {
      case (str, cl) ⇒
        objects.get(str).map { obj ⇒
          // The paired object is dropped from the map so it is not emitted a second time as a lone
          // object.
          objects -= str
          cl :: obj :: Nil
        }.getOrElse(cl :: Nil)
    }

    // rest was built by prepending, so those trees come out in reverse order of the input.
    rest.map(List(_)) ::: groups ::: objects.toList.map(x ⇒ List(x._2))
  }

  def expandScope(x: List[Tree], types: List[TypeDef]): List[Tree] = {
    group(x).recmap { xs ⇒
      // group only ever yields one or two trees: a definition, or a class or trait with its
      // companion.
      assert(xs.size <= 2, s"expanding ${xs.size} at a time: $xs")
      xs match {
        case Nil ⇒ Nil
        case xs ⇒
          expand(xs, types) match {
            case main :: rest ⇒
              // Only the head is final; each extra tree goes back through recmap as its own group,
              // so its annotations are expanded too.
              End(main) :: rest.map(r ⇒ Continue(r :: Nil))
          }
      }
    }
  }

  def expand(x: List[Tree], types: List[TypeDef]): List[Tree] =
    x match {
      case Nil ⇒ Nil
      case main :: rest ⇒
        // Only one annotation is handled per call: the first one that annoWithFun recognises.
        val anno = getAnnos(main).map(a ⇒ annoWithFun(a, types)).foldLeft(Option.empty[(Tree, List[Tree] ⇒ Tree)])(_ || _)

        anno map {
          case (anno, fun) ⇒
            val cleaned = removeAnno(main, anno)
            // The impl function receives the cleaned head followed by the companion, if there is
            // one.
            val expanded = toList(fun(List(cleaned) ::: rest))

            val api = expanded.head
            // The new head is expanded again on its own, so any further annotations on it are
            // handled as well.
            val newAPI = expand(api :: Nil, types)
            newAPI ::: expanded.tail
        } getOrElse (main :: rest)
    }

  def isObject(x: Tree) = x match {
    case q"$mods object $tname extends { ..$earlydefns } with ..$parents { $self => ..$body }" ⇒ true
    case _ ⇒ false
  }

  /**
   * Rebuilds a class, trait, object, def, var or val with the same parts but one annotation
   * dropped; other trees report a compile error, and ??? then throws.
   */
  def removeAnno(x: Tree, anno: Tree): Tree = {
    x match {
      case q"$mods class $tpname[..$tparams] $ctorMods(...$paramss) extends { ..$earlydefns } with ..$parents { $self => ..$stats }" ⇒
        q"${removeAnnoMod(mods, anno)} class $tpname[..$tparams] $ctorMods(...$paramss) extends { ..$earlydefns } with ..$parents { $self => ..$stats }"
      case q"$mods trait $tpname[..$tparams] extends { ..$earlydefns } with ..$parents { $self => ..$stats }" ⇒
        q"${removeAnnoMod(mods, anno)} trait $tpname[..$tparams] extends { ..$earlydefns } with ..$parents { $self => ..$stats }"
      case q"$mods object $tname extends { ..$earlydefns } with ..$parents { $self => ..$body }" ⇒
        q"${removeAnnoMod(mods, anno)} object $tname extends { ..$earlydefns } with ..$parents { $self => ..$body }"
      case q"$mods def $tname[..$tparams](...$paramss): $tpt = $expr" ⇒
        q"${removeAnnoMod(mods, anno)} def $tname[..$tparams](...$paramss): $tpt = $expr"
      case q"$mods var $tname: $tpt = $expr" ⇒
        q"${removeAnnoMod(mods, anno)} var $tname: $tpt = $expr"
      case q"$mods val $tname: $tpt = $expr" ⇒
        q"${removeAnnoMod(mods, anno)} val $tname: $tpt = $expr"
      case _ ⇒
        c.error(c.enclosingPosition, s"couldn't remove annotation $anno in: $x"); ???
    }
  }

  def removeAnnoMod(x: Modifiers, anno: Tree): Modifiers = x match {
    case Modifiers(a, b, annotations) ⇒
      // Removes the annotation tree that getAnnos returned and keeps the others in their order.
      Modifiers(a, b, annotations.filter(_ != anno))
  }

  /**
   * Reads the annotations of the same six kinds of definition that removeAnno handles; blocks and
   * all other trees have none.
   */
  def getAnnos(x: Tree): List[Tree] = x match {
    case q"$mods class $tpname[..$tparams] $ctorMods(...$paramss) extends { ..$earlydefns } with ..$parents { $self => ..$stats }" ⇒ mods.annotations
    case q"$mods trait $tpname[..$tparams] extends { ..$earlydefns } with ..$parents { $self => ..$stats }" ⇒ mods.annotations
    case q"$mods object $tname extends { ..$earlydefns } with ..$parents { $self => ..$body }" ⇒ mods.annotations
    case q"$mods def $tname[..$tparams](...$paramss): $tpt = $expr" ⇒ mods.annotations
    case q"$mods var $tname: $tpt = $expr" ⇒ mods.annotations
    case q"$mods val $tname: $tpt = $expr" ⇒ mods.annotations
    case q"{..$stats}" ⇒ Nil
    case _ ⇒ Nil
  }

  /**
   * The match is on syntax: Bind is recognised with or without its package, and the others only by
   * their bare names. GenerateMembers gets types fixed in advance.
   */
  def annoWithFun(x: Tree, types: List[TypeDef]): Option[(Tree, List[Tree] ⇒ Tree)] = x match {
    case q"new norveza.wrapping.javafx.Bind"         ⇒ Some(x, implBind)
    case q"new Bind"                                  ⇒ Some(x, implBind)
    case q"new Wrap"                                  ⇒ Some(x, implWrap)
    case q"new extension"                             ⇒ Some(x, implExtension)
    case q"new GenerateGlobals"                       ⇒ Some(x, implGenerateGlobals)
    case q"new GenerateMembers"                       ⇒ Some(x, implGenerateMembersWithTypes(types, _: _*))
    case _                                            ⇒ None
  }

}
