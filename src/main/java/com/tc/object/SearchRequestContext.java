/*
 * Carries every parameter of one search request for a single group, copies them into an outgoing
 * request message, and stores the results once they arrive. The fields are fixed at construction;
 * only the results field changes afterwards.
 */
package com.tc.object;

import com.tc.net.GroupID;
import com.tc.object.msg.SearchQueryRequestMessage;
import com.tc.search.SearchQueryResults;
import com.terracottatech.search.NVPair;

import java.util.List;
import java.util.Set;

final class SearchRequestContext {
  private final SearchRequestID    requestID;
  private final GroupID            groupID;
  private final String             cacheName;
  private final List                 queryStack;
  private final boolean            includeKeys;
  private final boolean            includeValues;
  private final boolean            prefetchFirstBatch;
  private final Set<String>        attributeSet;
  private final Set<String>        groupByAttributes;
  private final List<NVPair>       sortAttributes;
  private final List<NVPair>       aggregators;
  private final int                maxResults;
  private final int                batchSize;

  /**
   * Volatile so that results stored by setResults on one thread are visible to another thread that
   * later calls getResults; it is null until then.
   */
  private volatile SearchQueryResults results;

  SearchRequestContext(SearchRequestID requestID, GroupID groupID, String cacheName,
                       List queryStack, boolean includeKeys, boolean includeValues, Set<String> attributeSet,
                       Set<String> groupBy, List<NVPair> sortAttributeList, List<NVPair> aggregators, int maxResults,
                       int batchSize, boolean prefetch) {
    this.groupID = groupID;
    this.requestID = requestID;
    this.cacheName = cacheName;
    this.queryStack = queryStack;
    this.includeKeys = includeKeys;
    this.includeValues = includeValues;
    this.attributeSet = attributeSet;
    this.groupByAttributes = groupBy;
    this.sortAttributes = sortAttributeList;
    this.aggregators = aggregators;
    this.maxResults = maxResults;
    this.batchSize = batchSize;
    this.prefetchFirstBatch = prefetch;
  }

  SearchQueryResults getResults() {
    return results;
  }

  void setResults(SearchQueryResults results) {
    this.results = results;
  }

  List<NVPair> getSortBy() {
    return sortAttributes;
  }

  SearchRequestID getRequestID() {
    return requestID;
  }

  /**
   * Copies every field in the order the message's initializer takes them, so a new field must be
   * added both here and to that method's parameter list.
   */
  void initializeMessage(SearchQueryRequestMessage requestMessage) {
    requestMessage.initializeSearchRequestMessage(getRequestID(), groupID, cacheName, queryStack, includeKeys, includeValues,
                                                  attributeSet, groupByAttributes, sortAttributes, aggregators, maxResults, batchSize,
                                                  prefetchFirstBatch);
  }
}
