/*
 * Runs every query under this object's monitor, which it shares with setResults, failOutstanding,
 * pause and unpause. Requests are registered in outstanding under their ids, so response threads
 * find them through setResults. query waits with wait(), which releases the monitor and lets those
 * threads store results and call notifyAll. A pause stops new queries from going out until unpause
 * reports no groups down. cleanup and shutdown end every waiting request with an error result.
 */
package com.tc.object;

import com.tc.abortable.AbortableOperationManager;
import com.tc.logging.TCLogger;
import com.tc.net.GroupID;
import com.tc.net.NodeID;
import com.tc.net.OrderedGroupIDs;
import com.tc.object.msg.ClientHandshakeMessage;
import com.tc.object.msg.SearchQueryRequestMessage;
import com.tc.object.msg.SearchRequestMessageFactory;
import com.tc.object.session.SessionManager;
import com.tc.search.SearchQueryResults;
import com.terracottatech.search.IndexQueryResult;
import com.terracottatech.search.NVPair;
import com.terracottatech.search.aggregator.Aggregator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Sends a query to every server group, each with a request id of its own, and waits for all the
 * answers before merging them: results sorted by the sort attributes and cut to maxResults,
 * group-by rows with the same values folded together (each group is asked for all its rows, as
 * the cut comes after folding), aggregators folded across groups and anyCriteriaMatched or-ed.
 * One group's error is the answer of the whole query.
 */
public class RemoteSearchRequestManagerGroupImpl implements RemoteSearchRequestManager {

  /**
   * Group order sets the send order and the order in which group results are concatenated before
   * merging.
   */
  private final OrderedGroupIDs groupIDs;
  private final TCLogger logger;
  private final SearchRequestMessageFactory messageFactory;
  /**
   * Each group's request takes a fresh id, so answers from different groups to one query are told
   * apart.
   */
  private final SearchRequestIDGenerator requestIDGenerator = new SearchRequestIDGenerator();
  /**
   * Guarded by the monitor: an entry is added when its request is sent and removed when it is
   * answered or failed.
   */
  private final Map<SearchRequestID, SearchRequestContext> outstanding = new HashMap<SearchRequestID, SearchRequestContext>();
  /**
   * Any pause sets this flag, and only an unpause reporting zero groups down clears it.
   */
  private boolean paused = false;
  /**
   * Once set, this flag is never reset, so every later query is refused.
   */
  private boolean shutdown = false;

  /**
   * The session manager and abortable operation manager are not kept.
   */
  public RemoteSearchRequestManagerGroupImpl(OrderedGroupIDs groupIDs, TCLogger logger,
                                             SearchRequestMessageFactory searchRequestMessageFactory,
                                             SessionManager sessionManager,
                                             AbortableOperationManager abortableOperationManager) {
    this.groupIDs = groupIDs;
    this.logger = logger;
    this.messageFactory = searchRequestMessageFactory;
  }

  /**
   * Waits while a group is down; every request is sent before the first answer is waited for.
   */
  public synchronized SearchQueryResults query(String cacheName, List queryStack, boolean includeKeys,
                                               boolean includeValues, Set<String> attributeSet,
                                               Set<String> groupByAttributes, List<NVPair> sortAttributes,
                                               List<NVPair> aggregators, int maxResults, int batchSize,
                                               boolean prefetchFirstBatch) {
    // The loop re-checks the flags because notifyAll also wakes this thread for other queries'
    // answers; shutdown ends the wait even while paused.
    while (paused && !shutdown) {
      waitForChange();
    }
    // A refused query gets an error result instead of an exception.
    if (shutdown) { return new SearchQueryResultsImpl("Search refused: the client is shut down"); }
    List<SearchRequestContext> contexts = new ArrayList<SearchRequestContext>();
    for (int i = 0; i < groupIDs.length(); i++) {
      GroupID gid = groupIDs.getGroup(i);
      SearchRequestContext context = new SearchRequestContext(requestIDGenerator.getNextRequestID(), gid, cacheName,
                                                              queryStack, includeKeys, includeValues, attributeSet,
                                                              groupByAttributes, sortAttributes, aggregators,
                                                              groupByAttributes.isEmpty() ? maxResults : -1,
                                                              batchSize, prefetchFirstBatch);
      // The monitor stays held until the first wait, so no answer can be stored before every
      // group's request has been registered and sent.
      outstanding.put(context.getRequestID(), context);
      contexts.add(context);
      SearchQueryRequestMessage message = messageFactory.newSearchQueryRequestMessage(gid);
      context.initializeMessage(message);
      message.send();
    }
    for (SearchRequestContext context : contexts) {
      // A context gets results either from setResults or, with an error, from failOutstanding, and
      // each of these ends this wait.
      while (context.getResults() == null) {
        waitForChange();
      }
    }
    // Group-by mode is derived again from the attribute set, the same test that chose the
    // per-group limit.
    return merge(contexts, !groupByAttributes.isEmpty(), sortAttributes, maxResults, prefetchFirstBatch);
  }

  private SearchQueryResults merge(List<SearchRequestContext> contexts, boolean isGroupBy,
                                   List<NVPair> sortAttributes, int maxResults, boolean prefetchFirstBatch) {
    List<IndexQueryResult> results = new ArrayList<IndexQueryResult>();
    List<Aggregator> aggregators = null;
    boolean anyCriteriaMatched = false;
    // Results are appended in group order; the first group's aggregator list is taken as it is and
    // later ones are folded into it.
    for (SearchRequestContext context : contexts) {
      SearchQueryResultsImpl<IndexQueryResult> groupResults = (SearchQueryResultsImpl<IndexQueryResult>) context
          .getResults();
      // The first error in group order wins, the other groups' results are dropped, and later
      // errors are never looked at.
      if (groupResults.isError()) { return groupResults; }
      results.addAll(groupResults.getResults());
      // fold pairs aggregators by index, so every group must return the same aggregators in the
      // same order.
      aggregators = aggregators == null ? groupResults.getAggregators() : fold(aggregators, groupResults
          .getAggregators());
      anyCriteriaMatched |= groupResults.anyCriteriaMatched();
    }
    if (isGroupBy) {
      // Folding comes before sorting and cutting, so rows are counted after merging.
      results = foldGroups(results);
    }
    if (!sortAttributes.isEmpty()) {
      // Collections.sort is stable, so rows with equal sort keys keep their group order.
      Collections.sort(results, IndexQueryResult.comparator(sortAttributes));
    }
    // A negative maxResults means no cut. For example, with maxResults 10 and two groups of 10
    // rows each, the 20 rows are sorted and the first 10 are copied out of the view.
    if (maxResults >= 0 && results.size() > maxResults) {
      results = new ArrayList<IndexQueryResult>(results.subList(0, maxResults));
    }
    return new SearchQueryResultsImpl<IndexQueryResult>(results, aggregators, anyCriteriaMatched, prefetchFirstBatch);
  }

  /**
   * Rows of different groups with the same group-by values become one row with folded aggregators.
   */
  private static List<IndexQueryResult> foldGroups(List<IndexQueryResult> rows) {
    // The key is the list of group-by values, so matching relies on List and NVPair equality; the
    // LinkedHashMap keeps the order in which each value set was first seen.
    Map<List<NVPair>, IndexQueryResult> folded = new LinkedHashMap<List<NVPair>, IndexQueryResult>();
    for (IndexQueryResult row : rows) {
      IndexQueryResult other = folded.get(row.getGroupByValues());
      // A repeated value set gives a new row with no key or value and the later row's attributes,
      // with the aggregators folded. For example, red with count 3 from one group and red with
      // count 4 from another become one red row with count 7.
      folded.put(row.getGroupByValues(),
                 other == null ? row : new IndexQueryResult(null, null, row.getAttributes(), row.getSortAttributes(),
                                                            row.getGroupByValues(),
                                                            fold(other.getAggregators(), row.getAggregators())));
    }
    return new ArrayList<IndexQueryResult>(folded.values());
  }

  /**
   * Counts and sums add up across groups; min and max keep the smaller or larger result.
   */
  private static List<Aggregator> fold(List<Aggregator> aggregators, List<Aggregator> more) {
    List<Aggregator> folded = new ArrayList<Aggregator>();
    for (int i = 0; i < aggregators.size(); i++) {
      Aggregator aggregator = aggregators.get(i);
      String function = aggregator.getFunction();
      // Passing count to combine as sum adds the groups' partial counts, 3 and 4 give 7, instead
      // of counting them. The function and attribute name come from the first list.
      folded.add(new Aggregator(function, aggregator.getAttributeName(), Aggregator
          .combine("count".equals(function) ? "sum" : function, aggregator.getResult(), more.get(i).getResult())));
    }
    return folded;
  }

  public void addResponse(SearchRequestID requestID, List<IndexQueryResult> results, List<Aggregator> aggregators,
                          boolean anyCriteriaMatched) {
    // Per-group results carry no prefetch flag; the merged result takes the caller's flag.
    setResults(requestID, new SearchQueryResultsImpl<IndexQueryResult>(results, aggregators, anyCriteriaMatched,
                                                                       false));
  }

  public void addErrorResponse(SearchRequestID requestID, String errorMessage) {
    setResults(requestID, new SearchQueryResultsImpl(errorMessage));
  }

  private synchronized void setResults(SearchRequestID requestID, SearchQueryResults results) {
    // Removal means a duplicate answer, or one that arrives after failOutstanding, is found
    // missing, logged and dropped.
    SearchRequestContext context = outstanding.remove(requestID);
    if (context == null) {
      logger.warn("Search response for " + requestID + " that no query waits for");
      return;
    }
    context.setResults(results);
    // notifyAll wakes every waiting query, and each one checks only its own contexts.
    notifyAll();
  }

  private void waitForChange() {
    try {
      // Callers must hold the monitor; an interrupt becomes IllegalStateException, and the query's
      // unanswered requests stay in outstanding until they are answered or failed.
      wait();
    } catch (InterruptedException e) {
      throw new IllegalStateException(e);
    }
  }

  /**
   * The queries still waiting for answers end with the given error.
   */
  private void failOutstanding(String errorMessage) {
    // Called only from cleanup and shutdown, which hold the monitor.
    for (SearchRequestContext context : outstanding.values()) {
      context.setResults(new SearchQueryResultsImpl(errorMessage));
    }
    outstanding.clear();
    notifyAll();
  }

  public synchronized void cleanup() {
    // Neither flag changes, so queries made after cleanup are still sent.
    failOutstanding("Search abandoned: the client is rejoining the cluster");
  }

  public synchronized void shutdown(boolean fromShutdownHook) {
    // The flag is set before failing the requests, so a query woken in the pause loop also sees it
    // and returns.
    shutdown = true;
    failOutstanding("Search abandoned: the client is shutting down");
  }

  public void initializeHandshake(NodeID thisNode, NodeID remoteNode, ClientHandshakeMessage handshakeMessage) {
    //
  }

  public synchronized void pause(NodeID remoteNode, int disconnected) {
    // Queries already waiting for answers keep waiting; only new queries are held.
    paused = true;
  }

  /**
   * Queries go out again only once every group is back.
   */
  public synchronized void unpause(NodeID remoteNode, int disconnected) {
    // disconnected counts the groups still down, so unpausing one group while another is down,
    // with a count of 1, leaves queries held.
    if (disconnected == 0) {
      paused = false;
      notifyAll();
    }
  }
}
