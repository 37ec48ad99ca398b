/*
 * Checks that a search query is sent to every group and that the answers are merged. Results are
 * sorted before being cut to the limit. Aggregators fold across groups, and group-by rows with
 * equal values combine. anyCriteriaMatched holds if any group matched, and one group's error
 * becomes the whole answer. Before each test, two "people" maps are committed, one in each of
 * groups 0 and 1.
 */
package com.tc.object;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tc.example.DemoClient;
import com.tc.object.msg.SearchQueryRequestMessage;
import com.tc.search.SearchQueryResults;
import com.terracottatech.search.IndexQueryResult;
import com.terracottatech.search.NVPair;
import com.terracottatech.search.aggregator.Aggregator;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A query answered by every group, the answers merged.
 */
public class SearchAcrossGroupsTest extends TwoGroupCluster {
  private DemoClient client;

  private static Map<String, Object> person(String city, int age) {
    Map<String, Object> attributes = new HashMap<String, Object>();
    attributes.put("city", city);
    attributes.put("age", age);
    return attributes;
  }

  @Before
  public void commitPeopleInBothGroups() throws Exception {
    client = newClient();
    client.commitMap("people", "alice", person("Paris", 30), "bob", person("Oslo", 41));
    client.commitMap("people", "carol", person("Paris", 25), "dave", person("Oslo", 35), "erin", person("Rome", 28));
  }

  /**
   * Builds one aggregator per name, each over the "age" attribute. A null groupBy means no
   * grouping. The tests pass -1 for maxResults where they expect every row back.
   */
  private SearchQueryResultsImpl<IndexQueryResult> query(String cache, List stack, String groupBy, List<NVPair> sort,
                                                         int maxResults, String... aggregators) throws Exception {
    List<NVPair> functions = new ArrayList<NVPair>();
    for (String function : aggregators) {
      functions.add(new NVPair("age", function));
    }
    return (SearchQueryResultsImpl<IndexQueryResult>) client.searchManager
        .query(cache, stack, true, false, Collections.singleton("age"),
               groupBy == null ? Collections.<String> emptySet() : Collections.singleton(groupBy), sort, functions,
               maxResults, 100, false);
  }

  /**
   * Gives either each row's key or, for group-by rows, the first group-by value followed by the
   * aggregators' string.
   */
  private static List<Object> column(SearchQueryResults<IndexQueryResult> results, boolean keys) {
    List<Object> column = new ArrayList<Object>();
    for (IndexQueryResult result : results.getResults()) {
      column.add(keys ? result.getKey() : result.getGroupByValues().get(0).getObjectValue() + " "
                                          + result.getAggregators());
    }
    return column;
  }

  @Test
  public void resultsOfAllGroupsAreSortedThenCut() throws Exception {
    SearchQueryResults<IndexQueryResult> results = query("people", Collections.emptyList(), null,
                                                         Arrays.asList(new NVPair("age", "DESCENDING")), 3);
    assertEquals(Arrays.<Object> asList("bob", "dave", "alice"), column(results, true));
    assertEquals(1, servers[0].getReceived(SearchQueryRequestMessage.class).size());
    assertEquals(1, servers[1].getReceived(SearchQueryRequestMessage.class).size());
  }

  @Test
  public void aggregatorsFoldAcrossGroups() throws Exception {
    SearchQueryResultsImpl<IndexQueryResult> results = query("people", Arrays.asList(new NVPair("city", "Paris")),
                                                             null, Collections.<NVPair> emptyList(), -1, "count",
                                                             "sum", "min", "max");
    List<Object> folded = new ArrayList<Object>();
    for (Aggregator aggregator : results.getAggregators()) {
      folded.add(aggregator.getResult());
    }
    // Paris holds alice (30) and carol (25), giving count 2, sum 55, min 25 and max 30. Count and
    // sum come back as Long, while min and max are the Integer ages.
    assertEquals(Arrays.<Object> asList(2L, 55L, 25, 30), folded);
  }

  @Test
  public void groupByRowsWithTheSameValuesFold() throws Exception {
    // Oslo holds bob (41) and dave (35) from different groups, which fold into one row with count
    // 2 and max 41.
    assertEquals(Arrays.<Object> asList("Oslo [count(age)=2, max(age)=41]", "Paris [count(age)=2, max(age)=30]",
                                        "Rome [count(age)=1, max(age)=28]"),
                 column(query("people", Collections.emptyList(), "city", Arrays.asList(new NVPair("city", "ASC")),
                              -1, "count", "max"), false));
    assertEquals(Arrays.<Object> asList("Oslo [count(age)=2]"), column(query("people", Collections.emptyList(), "city",
                                                                             Collections.<NVPair> emptyList(), 1,
                                                                             "count"), false));
  }

  @Test
  public void anyCriteriaMatchedIsTrueWhenOneGroupMatched() throws Exception {
    SearchQueryResults<IndexQueryResult> rome = query("people", Arrays.asList(new NVPair("city", "Rome")), null,
                                                      Collections.<NVPair> emptyList(), -1);
    // Only one group holds erin in Rome, and that is enough for the merged answer to report a
    // match.
    assertTrue(rome.anyCriteriaMatched());
    assertFalse(query("people", Arrays.asList(new NVPair("city", "Lima")), null, Collections.<NVPair> emptyList(), -1)
        .anyCriteriaMatched());
  }

  @Test
  public void oneGroupsErrorIsTheAnswer() throws Exception {
    // This staff map exists only in group 0. Group 1 answers with an error, and that error
    // replaces the whole result.
    client.commitMap("staff", "zoe", person("Oslo", 50));
    SearchQueryResults<IndexQueryResult> results = query("staff", Collections.emptyList(), null,
                                                         Collections.<NVPair> emptyList(), -1);
    assertTrue(results.isError());
    assertEquals("No cache staff in GroupID[1]", results.getErrorMessage());
  }
}
