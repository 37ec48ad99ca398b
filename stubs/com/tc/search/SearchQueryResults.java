// Stand-in for the client core's SearchQueryResults.
package com.tc.search;

import java.util.List;

public interface SearchQueryResults<T> {
  boolean anyCriteriaMatched();

  List<T> getResults();

  boolean isError();

  String getErrorMessage();
}
