// Stand-in for the client core's SearchQueryRequestMessage.
package com.tc.object.msg;

import com.tc.net.GroupID;
import com.tc.net.protocol.tcm.TCMessage;
import com.tc.object.SearchRequestID;
import com.terracottatech.search.NVPair;

import java.util.List;
import java.util.Set;

public class SearchQueryRequestMessage extends TCMessage {
  private SearchRequestID requestID;
  private String cacheName;
  private List queryStack;
  private boolean includeKeys;
  private boolean includeValues;
  private Set<String> attributeSet;
  private Set<String> groupByAttributes;
  private List<NVPair> sortAttributes;
  private List<NVPair> aggregators;
  private int maxResults;

  public void initializeSearchRequestMessage(SearchRequestID id, GroupID groupIDFrom, String cache, List stack,
      boolean keys, boolean values, Set<String> attributes, Set<String> groupBy, List<NVPair> sortBy,
      List<NVPair> aggregatorList, int max, int batchSize, boolean prefetchFirstBatch) {
    this.requestID = id;
    this.cacheName = cache;
    this.queryStack = stack;
    this.includeKeys = keys;
    this.includeValues = values;
    this.attributeSet = attributes;
    this.groupByAttributes = groupBy;
    this.sortAttributes = sortBy;
    this.aggregators = aggregatorList;
    this.maxResults = max;
  }

  public SearchRequestID getRequestID() {
    return requestID;
  }

  public String getCacheName() {
    return cacheName;
  }

  public List getQueryStack() {
    return queryStack;
  }

  public boolean isIncludeKeys() {
    return includeKeys;
  }

  public boolean isIncludeValues() {
    return includeValues;
  }

  public Set<String> getAttributes() {
    return attributeSet;
  }

  public Set<String> getGroupByAttributes() {
    return groupByAttributes;
  }

  public List<NVPair> getSortAttributes() {
    return sortAttributes;
  }

  public List<NVPair> getAggregators() {
    return aggregators;
  }

  public int getMaxResults() {
    return maxResults;
  }
}
