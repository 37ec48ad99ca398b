/*
 * Holds the outcome of one search query: either a result list with its aggregators, the
 * criteria-matched flag and the prefetch flag, or an error message. A non-null errorMessage marks
 * an error, and success results always have a null errorMessage.
 */
package com.tc.object;

import com.tc.search.SearchQueryResults;
import com.terracottatech.search.IndexQueryResult;
import com.terracottatech.search.aggregator.Aggregator;

import java.util.Collections;
import java.util.List;

class SearchQueryResultsImpl<T extends IndexQueryResult> implements SearchQueryResults<T> {
  private final List<T>          queryResults;
  private final List<Aggregator> aggregators;
  private final String           errorMessage;
  private final boolean          anyCriteriaMatched;
  private final boolean          prefetchFirstBatch;

  /*
   * exceptional constructor for errors
   */
  public SearchQueryResultsImpl(String errorMessage) {
    // A null message is replaced so that an error result still reports isError() as true.
    this.errorMessage = (errorMessage == null) ? "(null message)" : errorMessage;
    queryResults = Collections.emptyList();
    aggregators = Collections.emptyList();
    anyCriteriaMatched = false;
    prefetchFirstBatch = false;
  }

  public SearchQueryResultsImpl(List<T> queryResults, List<Aggregator> aggregators, boolean anyCriteriaMatched,
                                boolean isPrefetch) {
    this.queryResults = queryResults;
    this.anyCriteriaMatched = anyCriteriaMatched;
    this.aggregators = aggregators;
    this.prefetchFirstBatch = isPrefetch;
    this.errorMessage = null;
  }

  public boolean anyCriteriaMatched() {
    return this.anyCriteriaMatched;
  }

  public List<Object> getAggregatorResults() {
    // Always throws; the raw aggregators are exposed only through the package-private
    // getAggregators.
    throw new IllegalStateException();
  }

  public List<T> getResults() {
    return queryResults;
  }

  public boolean isError() {
    return errorMessage != null;
  }

  /**
   * Callers must check isError() first, since a success result throws here.
   */
  public String getErrorMessage() {
    if (!isError()) { throw new IllegalStateException("not an error result"); }
    return errorMessage;
  }

  public boolean isFirstBatchPrefetched() {
    return prefetchFirstBatch;
  }

  List<Aggregator> getAggregators() {
    return aggregators;
  }
}
