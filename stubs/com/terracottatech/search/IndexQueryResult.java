// Stand-in for the search library's IndexQueryResult.
package com.terracottatech.search;

import com.terracottatech.search.aggregator.Aggregator;

import java.util.Comparator;
import java.util.List;

public class IndexQueryResult {
  private final String key;
  private final Object value;
  private final List<NVPair> attributes;
  private final List<NVPair> sortAttributes;
  private final List<NVPair> groupByValues;
  private final List<Aggregator> aggregators;

  public IndexQueryResult(String key, Object value, List<NVPair> attributes, List<NVPair> sortAttributes,
      List<NVPair> groupByValues, List<Aggregator> aggregators) {
    this.key = key;
    this.value = value;
    this.attributes = attributes;
    this.sortAttributes = sortAttributes;
    this.groupByValues = groupByValues;
    this.aggregators = aggregators;
  }

  public String getKey() {
    return key;
  }

  public List<NVPair> getAttributes() {
    return attributes;
  }

  public List<NVPair> getSortAttributes() {
    return sortAttributes;
  }

  public List<NVPair> getGroupByValues() {
    return groupByValues;
  }

  public List<Aggregator> getAggregators() {
    return aggregators;
  }

  /**
   * Orders results by their sort attribute values, in the order of sortBy; a sort pair whose value
   * is "DESCENDING" reverses its attribute.
   */
  public static Comparator<IndexQueryResult> comparator(final List<NVPair> sortBy) {
    return new Comparator<IndexQueryResult>() {
      public int compare(IndexQueryResult r1, IndexQueryResult r2) {
        for (int i = 0; i < sortBy.size(); i++) {
          int c = ((Comparable) r1.sortAttributes.get(i).getObjectValue()).compareTo(r2.sortAttributes.get(
              i).getObjectValue());
          if (c != 0) { return "DESCENDING".equals(sortBy.get(i).getObjectValue()) ? -c : c; }
        }
        return 0;
      }
    };
  }

  @Override
  public String toString() {
    return (groupByValues.isEmpty() ? key + " " + attributes : groupByValues + " " + aggregators);
  }
}
