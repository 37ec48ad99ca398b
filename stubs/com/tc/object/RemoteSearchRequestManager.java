// Stand-in for the client core's RemoteSearchRequestManager.
package com.tc.object;

import com.tc.abortable.AbortedOperationException;
import com.tc.object.handshakemanager.ClientHandshakeCallback;
import com.tc.search.SearchQueryResults;
import com.terracottatech.search.IndexQueryResult;
import com.terracottatech.search.NVPair;
import com.terracottatech.search.aggregator.Aggregator;

import java.util.List;
import java.util.Set;

public interface RemoteSearchRequestManager extends ClientHandshakeCallback {
  SearchQueryResults query(String cacheName, List queryStack, boolean includeKeys, boolean includeValues,
      Set<String> attributeSet, Set<String> groupByAttributes, List<NVPair> sortAttributes, List<NVPair> aggregators,
      int maxResults, int batchSize, boolean prefetchFirstBatch) throws AbortedOperationException;

  void addResponse(SearchRequestID requestID, List<IndexQueryResult> results, List<Aggregator> aggregators,
      boolean anyCriteriaMatched);

  void addErrorResponse(SearchRequestID requestID, String errorMessage);
}
