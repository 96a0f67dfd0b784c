/*
 * Holds an account id, name, optional metAt time and a list of tables, and compares, hashes and
 * prints all four. id is a second field set to the same reference as accountId.
 */
package unnamed;

import java.util.List;

public final class PersonContext {
   public final String accountId;
   public final String name;
   public final Long metAt;
   public final List tables;
   // The account id under the name other readers use.
   public final String id;

   public PersonContext(String accountId, String name, Long metAt, List tables) {
      // getClass throws NullPointerException for a null accountId or name; metAt may be null.
      accountId.getClass();
      name.getClass();
      this.accountId = this.id = accountId;
      this.name = name;
      this.metAt = metAt;
      this.tables = tables;
   }

   @Override
   public final boolean equals(Object other) {
      if (this != other) {
         if (other instanceof PersonContext) {
            PersonContext context = (PersonContext)other;
            if (!Objects2.equal(this.accountId, context.accountId)) {
               return false;
            }

            if (!Objects2.equal(this.name, context.name)) {
               return false;
            }

            if (!Objects2.equal(this.metAt, context.metAt)) {
               return false;
            }

            // The tables are compared with List.equals, so both order and elements count.
            if (!this.tables.equals(context.tables)) {
               return false;
            }

            return true;
         }

         return false;
      }

      return true;
   }

   @Override
   public final int hashCode() {
      // Folds accountId and name through HashUtil.hashString, adds metAt's hash (0 when null),
      // multiplies by 31 and adds the tables hash.
      int partial = HashUtil.hashString(this.accountId.hashCode() * 31, 31, this.name);
      Long metAt = this.metAt;
      return this.tables.hashCode() + (partial + (metAt == null ? 0 : metAt.hashCode())) * 31;
   }

   @Override
   public final String toString() {
      StringBuilder builder = new StringBuilder();
      builder.append("PersonContext(accountId=");
      builder.append(this.accountId);
      builder.append(", name=");
      builder.append(this.name);
      builder.append(", metAt=");
      builder.append(this.metAt);
      builder.append(", tables=");
      builder.append(this.tables);
      builder.append(")");
      return builder.toString();
   }
}
