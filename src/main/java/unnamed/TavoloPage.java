/*
 * Immutable page state built from seventeen values, plus two fields that repeat title and route
 * under other names. The no-argument constructor yields an empty page. copy derives a new page,
 * taking each field either from an existing page or from an argument according to a bitmask.
 * equals and hashCode cover the seventeen constructor values, and toString hides every value.
 */
package unnamed;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class TavoloPage {
   /**
    * May be null; equals and hashCode both allow it.
    */
   public final AccountSnapshot session;
   public final boolean enabled;
   public final List items;
   public final List pinned;
   /**
    * params and extras must be non-null: hashCode calls their hashCode directly, and copy rejects
    * a null one.
    */
   public final Map params;
   public final String title;
   public final String subtitle;
   public final List actions;
   public final Map extras;
   public final List tags;
   public final boolean visible;
   public final boolean collapsed;
   public final String route;
   public final List children;
   public final SocialRuntimeStatus layout;
   public final RosterMessage style;
   public final String anchor;
   /** The open table's id (title), under the name the upload result reads it by. */
   public final String pendingDelivery;
   /** The page's reason message (route), under the name the upload result reads it by. */
   public final String receipt;

   public TavoloPage(
      AccountSnapshot session,
      boolean enabled,
      List items,
      List pinned,
      Map params,
      String title,
      String subtitle,
      List actions,
      Map extras,
      List tags,
      boolean visible,
      boolean collapsed,
      String route,
      List children,
      SocialRuntimeStatus layout,
      RosterMessage style,
      String anchor
   ) {
      this.session = session;
      this.enabled = enabled;
      this.items = items;
      this.pinned = pinned;
      this.params = params;
      this.title = title;
      this.subtitle = subtitle;
      this.actions = actions;
      this.extras = extras;
      this.tags = tags;
      this.visible = visible;
      this.collapsed = collapsed;
      this.route = route;
      this.children = children;
      this.layout = layout;
      this.style = style;
      this.anchor = anchor;
      // These copies are set only here, so they always equal title and route. equals and hashCode
      // skip them and lose nothing by it.
      this.pendingDelivery = title;
      this.receipt = route;
   }

   /**
    * An empty page: both flags are false, lists are EmptyList, maps are Empty2, and other
    * references are null.
    */
   public TavoloPage() {
      this(
         null,
         false,
         EmptyList.INSTANCE,
         EmptyList.INSTANCE,
         Empty2.INSTANCE,
         null,
         null,
         EmptyList.INSTANCE,
         Empty2.INSTANCE,
         EmptyList.INSTANCE,
         false,
         false,
         null,
         EmptyList.INSTANCE,
         null,
         null,
         null
      );
   }

   // Each set bit in mask keeps the field of page; enabled and visible are otherwise set to true.
   public static TavoloPage copy(
      TavoloPage page,
      AccountSnapshot session,
      List items,
      List pinned,
      LinkedHashMap params,
      String title,
      String subtitle,
      List actions,
      Map extras,
      List tags,
      boolean collapsed,
      String route,
      List children,
      SocialRuntimeStatus layout,
      RosterMessage style,
      String anchor,
      int mask
   ) {
      // Bits follow the parameter order: 1 session, 2 enabled, 4 items and so on up to 16384 for
      // layout, with 65536 for anchor. For example, mask 33 (1 | 32) keeps session and title from
      // page, takes every other field from the arguments, and sets enabled and visible to true.
      // copy has no enabled or visible parameters, so those two come only from page or as true.
      AccountSnapshot newSession = (mask & 1) != 0 ? page.session : session;
      boolean newEnabled = (mask & 2) != 0 ? page.enabled : true;
      List newItems = (mask & 4) != 0 ? page.items : items;
      List newPinned = (mask & 8) != 0 ? page.pinned : pinned;
      Map newParams = (mask & 16) != 0 ? page.params : params;
      String newTitle = (mask & 32) != 0 ? page.title : title;
      String newSubtitle = (mask & 64) != 0 ? page.subtitle : subtitle;
      List newActions = (mask & 128) != 0 ? page.actions : actions;
      Map newExtras = (mask & 256) != 0 ? page.extras : extras;
      List newTags = (mask & 512) != 0 ? page.tags : tags;
      boolean newVisible = (mask & 1024) != 0 ? page.visible : true;
      boolean newCollapsed = (mask & 2048) != 0 ? page.collapsed : collapsed;
      String newRoute = (mask & 4096) != 0 ? page.route : route;
      List newChildren = (mask & 8192) != 0 ? page.children : children;
      SocialRuntimeStatus newLayout = (mask & 16384) != 0 ? page.layout : layout;
      RosterMessage newStyle = (mask & '耀') != 0 ? page.style : style;
      String newAnchor;
      if ((mask & 65536) != 0) {
         newAnchor = page.anchor;
      } else {
         newAnchor = anchor;
      }

      // Throws NullPointerException before building when page, or any chosen list or map, is null.
      // The page check matters when mask is 0, because page is otherwise never read then.
      page.getClass();
      newItems.getClass();
      newPinned.getClass();
      newParams.getClass();
      newActions.getClass();
      newExtras.getClass();
      newTags.getClass();
      newChildren.getClass();
      return new TavoloPage(
         newSession,
         newEnabled,
         newItems,
         newPinned,
         newParams,
         newTitle,
         newSubtitle,
         newActions,
         newExtras,
         newTags,
         newVisible,
         newCollapsed,
         newRoute,
         newChildren,
         newLayout,
         newStyle,
         newAnchor
      );
   }

   /**
    * Compares the seventeen constructor values in constructor order, with null-safe checks for
    * references.
    */
   @Override
   public final boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof TavoloPage)) {
         return false;
      } else {
         TavoloPage page = (TavoloPage)other;
         if (!Objects2.areEqual(this.session, page.session)) {
            return false;
         } else if (this.enabled != page.enabled) {
            return false;
         } else if (!Objects2.areEqual(this.items, page.items)) {
            return false;
         } else if (!Objects2.areEqual(this.pinned, page.pinned)) {
            return false;
         } else if (!Objects2.areEqual(this.params, page.params)) {
            return false;
         } else if (!Objects2.areEqual(this.title, page.title)) {
            return false;
         } else if (!Objects2.areEqual(this.subtitle, page.subtitle)) {
            return false;
         } else if (!Objects2.areEqual(this.actions, page.actions)) {
            return false;
         } else if (!Objects2.areEqual(this.extras, page.extras)) {
            return false;
         } else if (!Objects2.areEqual(this.tags, page.tags)) {
            return false;
         } else if (this.visible != page.visible) {
            return false;
         } else if (this.collapsed != page.collapsed) {
            return false;
         } else if (!Objects2.areEqual(this.route, page.route)) {
            return false;
         } else if (!Objects2.areEqual(this.children, page.children)) {
            return false;
         } else if (!Objects2.areEqual(this.layout, page.layout)) {
            return false;
         } else if (!Objects2.areEqual(this.style, page.style)) {
            return false;
         } else {
            return Objects2.areEqual(this.anchor, page.anchor);
         }
      }
   }

   @Override
   public final int hashCode() {
      AccountSnapshot session = this.session;
      // Starts from session, which adds 0 when null. It then folds each field in equals order,
      // multiplying by 31 after each step, and adds anchor last without a multiply.
      int hash = HashUtil.hashBoolean((session == null ? 0 : session.hashCode()) * 31, 31, this.enabled);
      hash = CollectionHashes.hashList(this.items, hash, 31);
      hash = CollectionHashes.hashList(this.pinned, hash, 31);
      hash = (this.params.hashCode() + hash) * 31;
      String title = this.title;
      hash = (hash + (title == null ? 0 : title.hashCode())) * 31;
      String subtitle = this.subtitle;
      hash = (hash + (subtitle == null ? 0 : subtitle.hashCode())) * 31;
      hash = CollectionHashes.hashList(this.actions, hash, 31);
      hash = (this.extras.hashCode() + hash) * 31;
      hash = HashUtil.hashBoolean(
         HashUtil.hashBoolean(CollectionHashes.hashList(this.tags, hash, 31), 31, this.visible), 31, this.collapsed
      );
      String route = this.route;
      hash = (hash + (route == null ? 0 : route.hashCode())) * 31;
      hash = CollectionHashes.hashList(this.children, hash, 31);
      SocialRuntimeStatus layout = this.layout;
      hash = (hash + (layout == null ? 0 : layout.hashCode())) * 31;
      RosterMessage style = this.style;
      hash = (hash + (style == null ? 0 : style.hashCode())) * 31;
      String anchor = this.anchor;
      return hash + (anchor != null ? anchor.hashCode() : 0);
   }

   @Override
   public final String toString() {
      return "TavoloPage(REDACTED)";
   }
}
