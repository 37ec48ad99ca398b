// Stand-in for the client core's PrettyPrinter.
package com.tc.text;

public interface PrettyPrinter {
  PrettyPrinter print(Object o);

  PrettyPrinter indent();

  PrettyPrinter duplicateAndIndent();

  PrettyPrinter visit(Object o);

  void flush();
}
