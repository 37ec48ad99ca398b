// Stand-in for the client core's SearchQueryResponseMessage.
package com.tc.object.msg;

import com.tc.net.protocol.tcm.TCMessage;
import com.tc.object.SearchRequestID;
import com.terracottatech.search.IndexQueryResult;
import com.terracottatech.search.aggregator.Aggregator;

import java.util.List;

public class SearchQueryResponseMessage extends TCMessage {
  private final SearchRequestID requestID;
  private final List<IndexQueryResult> results;
  private final List<Aggregator> aggregators;
  private final boolean anyCriteriaMatched;
  private final String errorMessage;

  public SearchQueryResponseMessage(SearchRequestID requestID, List<IndexQueryResult> results,
      List<Aggregator> aggregators, boolean anyCriteriaMatched, String errorMessage) {
    this.requestID = requestID;
    this.results = results;
    this.aggregators = aggregators;
    this.anyCriteriaMatched = anyCriteriaMatched;
    this.errorMessage = errorMessage;
  }

  public SearchRequestID getRequestID() {
    return requestID;
  }

  public List<IndexQueryResult> getResults() {
    return results;
  }

  public List<Aggregator> getAggregators() {
    return aggregators;
  }

  public boolean isAnyCriteriaMatched() {
    return anyCriteriaMatched;
  }

  public String getErrorMessage() {
    return errorMessage;
  }
}
