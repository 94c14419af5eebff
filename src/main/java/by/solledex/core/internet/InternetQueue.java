/*
 * Schedules network requests onto a bounded thread pool in priority order. addToQueue either
 * rejects a request while offline, stages it in the pending list for the runner, or, for an OAUTH
 * authentication request, drains the pool's queue so the auth job goes in first. A daemon
 * QueuePriorityRunner waits on the pending list and moves requests into the pool by PRIORITY
 * order, holding off while authenticating is set. requestDone, called once a response has been
 * processed, clears that flag for the tracked auth request and wakes the runner. Most state is
 * static and shared between the caller threads, pool threads and the runner, with the pending list
 * used as the lock.
 */
package by.solledex.core.internet;

import by.solledex.core.datastore.Datacache;
import by.solledex.core.datastore.Endpoint;
import by.solledex.core.datastore.EndpointDefs;
import by.solledex.core.other.Log;
import by.solledex.core.other.Util;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class InternetQueue {
   private static final String TAG                          = InternetQueue.class.getSimpleName ();
   /**
    * Offline time, measured from the first failure in a window, after which the queue stops taking
    * jobs.
    */
   static final         long   RECONNECT_ATTEMPT_TIME       = 20000L;
   /**
    * Offline time after which a new failure window starts and jobs are taken again.
    */
   static final         long   CONNECTION_FAILURE_RESET_TIME       = 60000L;
   private static final long KEEP_ALIVE_MILLISEC    = 1400L;
   private static final int  THREAD_POOL_SIZE       = 5;
   private static final int  MAX_THREAD_POOL_SIZE   = 10;
   /**
    * ThreadPoolExecutor only adds threads beyond the 5 core threads once this 100-slot queue is
    * full; when both are full execute throws RejectedExecutionException.
    */
   private static final int  MAX_THREAD_QUEUE_SIZE  = 100;
   /**
    * Sleep time of the fail-safe thread before it checks whether the runner has woken.
    */
   private static final long THREAD_QUEUE_ANTILOCK_TIMEOUT  = 10000L;
   /**
    * Starts at 1 and is post-incremented, so the first id handed out is 1.
    */
   private static       int                        requestId            = 1;
   private static       long                       lastConnectionFailure= 0;
   private static       boolean                    acceptingJobs        = true;
   private static       boolean                    monitorStarted       = false;
   private static       InternetQueue              queueClassObj;
   private static       ThreadPoolExecutor         threadPool           = new ThreadPoolExecutor (
         THREAD_POOL_SIZE,
         MAX_THREAD_POOL_SIZE,
         KEEP_ALIVE_MILLISEC,
         TimeUnit.MILLISECONDS,
         new ArrayBlockingQueue<Runnable> ( MAX_THREAD_QUEUE_SIZE ) );
   /**
    * Requests waiting for the runner; also the monitor the runner waits on and that queueUp and
    * requestDone notify.
    */
   private                 List<Request>              queue                = new LinkedList<Request> ();
   private static          boolean                    authenticating       = false;
   /**
    * Id of the auth request currently allowed through; only its completion clears authenticating.
    */
   private static          String                     authRequestId;
   /**
    * Set by the runner each time it wakes and read and reset by the fail-safe thread.
    */
   private static          boolean                    hasRunAgain          = false;

   private InternetQueue () {
      Thread runner = new Thread ( new QueuePriorityRunner () );
      // A daemon thread, so the endless runner loop does not keep the process alive.
      runner.setDaemon ( true );
      runner.start ();
   }

   public static InternetQueue getQueue () {
      if ( queueClassObj == null ) {
         // Building the instance also starts the runner thread, so the first call has that side
         // effect.
         queueClassObj = new InternetQueue ();
      }
      return queueClassObj;
   }

   /**
    * Stop the queue and clear out any jobs.
    */
   public static void stopAndPurge () {
      try {
         acceptingJobs = false;
         // purge() only removes cancelled Future tasks from the pool's queue; the pending list is
         // not touched.
         threadPool.purge ();
         Log.d ( TAG, "Purging and stopping queue." );
      } catch ( RejectedExecutionException ree ) {
         Log.e ( TAG, Util.getStackTrace(ree) );
      }
   }

   /**
    * Find where to put this request on the queue and also put on the threadpoll per priority.
    */
   public void addToQueue ( Request request ) {
      Endpoint endpoint = request.getEndpoint ();
      Log.d (
            TAG, request.getRequestId () + "  Priority: " + endpoint.getDlPriority ().name () + "  url pattern: " + endpoint.getUrlPattern () );
      // A null URL is only logged; the request still goes on to be queued.
      if ( endpoint.getUrlPattern () == null ) {
         Log.e ( TAG, request.getRequestId () + "  Null url for endpoint: " + endpoint.getId () + "  " + endpoint.toString () );
      }
      if ( UtilsInternet.getInternetConnectionType () == UtilsInternet.CONNECTION_TYPE.NONE ) {
         long currentTime = Util.now ();
         // Opens a new failure window when the last one started over 60 s ago. For example,
         // offline at time T sets the window start to T; a request at T + 25 s passes the 20 s
         // test below and stops the queue; one at T + 61 s opens a new window and jobs are
         // accepted again.
         if( currentTime > (lastConnectionFailure + CONNECTION_FAILURE_RESET_TIME) ){
            lastConnectionFailure = currentTime;
            acceptingJobs         = true;
            Log.e( TAG, request.getRequestId () + " Initial connectivity failure at: " + currentTime );
         }
         if ( ( currentTime > (lastConnectionFailure + RECONNECT_ATTEMPT_TIME ) ) &&  acceptingJobs ) {
            Log.e ( TAG, request.getRequestId () + " Closing network queue after at least 20 seconds trying to connect." );
            stopAndPurge ();
         }
         if ( acceptingJobs ) {
            queueUp ( request );
         } else {
            // Rejected requests are not kept; Datacache is told to stop waiting for this endpoint
            // instead.
            Datacache.stopWaiting ( endpoint.getId () );
         }
      } else {
         // Any successful connectivity check clears the failure window so a later outage starts
         // counting afresh.
         if ( lastConnectionFailure > 0 ) {
            lastConnectionFailure = 0;
            Log.e ( TAG, request.getRequestId () + " Network connection restored." );
         }
         acceptingJobs = true;
         if(acceptingJobs) {
            // Only OAUTH endpoints with AUTHENTICATION priority bypass the pending list.
            if ( endpoint.getEND_TAG () == EndpointDefs.endptTags.OAUTH && endpoint.getDlPriority () ==
                                                                           InternetRequest.PRIORITY.AUTHENTICATION ) {
               // Drops this request when another auth request with a different id is in progress,
               // unless the request's body grant_type is confirm_code, which always gets through.
               if ( authenticating
                     && ( authRequestId == null
                          || request.getRequestId () == null
                          || !authRequestId.equals ( request.getRequestId () ) ) &&
                    ( request.getEndpoint ().getBodyParams () == null || !request.getEndpoint ().getBodyParams ().containsKey ( "grant_type" ) ||
                      !request.getEndpoint ().getBodyParams ().get ( "grant_type" ).equals ( "confirm_code" ) ) ) {
                  Log.d (
                        TAG, request.getRequestId () + " endpoint: " + endpoint
                              .getEND_TAG () +
                             " is dropped because theres already one in the queue or running." );
               } else {
                  authenticating = true;
                  try {
                     //  to give priority to auth we need to drain the queue, send the auth request to the head, then add back in the other jobs.
                     List<Runnable> queueTemp = new LinkedList<Runnable> ();
                     // Waiting pool tasks are moved out so the auth request is the next one picked
                     // up.
                     threadPool.getQueue ().drainTo ( queueTemp );
                     authRequestId = request.getRequestId ();
                     threadPool.execute ( request );
                     for ( Runnable req : queueTemp ) {
                        // The drained tasks go back to the pending list rather than the pool, so
                        // the runner only re-submits them after authenticating is cleared.
                        queueUp ( ( Request ) req );
                     }
                  } catch ( RejectedExecutionException ree ) {
                     Log.e ( TAG, request.getRequestId () + " rejected - " + endpoint.getDomain () + endpoint.getEND_TAG () + "\n" + Util
                           .getStackTrace ( ree ) );
                     // One retry after purging; if that is rejected too, authenticating is cleared
                     // so later auth requests are not dropped as duplicates.
                     threadPool.purge ();
                     try {
                        threadPool.execute ( request );
                        authRequestId = request.getRequestId ();
                     } catch ( RejectedExecutionException ree2 ) {
                        authenticating = false;
                        Log.e (
                              TAG, request.getRequestId () + "rejected again, dropping - " + endpoint.getDomain () + endpoint.getEND_TAG ()
                                   + "\n" + Util.getStackTrace ( ree2 ) );
                     }
                  }
               }
            } else {
               queueUp ( request );
            }
         } else {
            Log.i ( TAG, "No longer accepting jobs." );
         }
      }
   }

   private void queueUp ( Request request ) {
      if ( request != null ) {
         synchronized ( queue ) {
            Log.d ( TAG, request.getRequestId () + " adding to queue" );
            queue.add ( request );
            // Wakes the runner if it is waiting for work.
            queue.notify ();
         }
      }
   }

   protected void requestDone ( Request req ) {
      // Finishing any other request, OAUTH or not, leaves the auth flag as it is.
      if ( req.getEndpoint ().getEND_TAG () == EndpointDefs.endptTags.OAUTH && authRequestId != null
           && authRequestId.equals ( req.getRequestId () ) ) {
         // Only the tracked auth request unblocks the runner when it finishes.
         authenticating = false;
      }
      synchronized ( threadPool ) {
         // Removes the request from the pool's queue if it is still waiting there; has no effect
         // on one already running or finished.
         threadPool.remove ( req );
         threadPool.notify ();
      }
      // just in case we're waiting on a condition in the queue.
      synchronized ( queue ) {
         // Lets the runner re-check its conditions now that a thread slot or the auth lock may be
         // free.
         queue.notify ();
      }
      // Releases anyone waiting in Datacache for this endpoint's data.
      Datacache.stopWaiting ( req.getEndpoint ().getId () );
      Log.d ( TAG, req.getRequestId () + " done." );
   }

   public static int getNewRequestId () {
      return requestId++;
   }

   private class QueuePriorityRunner implements Runnable {

      /**
       * When run, sleeps for the anti-lock timeout and notifies the pending list only if the
       * runner has not woken in the meantime, then resets the flag.
       */
      Thread failSafe = new Thread ( new Runnable () {
         @Override
         public void run () {
            try {Thread.sleep(THREAD_QUEUE_ANTILOCK_TIMEOUT ); } catch ( InterruptedException ignored ) {}
            Log.d ( TAG, "Failsafe checking on queue. Has run again: " + hasRunAgain );
            if(!hasRunAgain ){
               synchronized ( queue ) {
                  queue.notify ();
               }
            }
            hasRunAgain = false;
         }
      } );

      @Override
      public void run () {
         // The whole loop body holds the pending-list monitor; wait releases it so producers can
         // add and notify.
         while ( true ) {
            synchronized ( queue ) {
               // An if rather than a loop: after any wake-up the code goes on, and the check below
               // re-tests authenticating and the active count, while an empty list simply submits
               // nothing.
               if ( authenticating || queue.isEmpty () || threadPool.getActiveCount () >= MAX_THREAD_POOL_SIZE || threadPool.getQueue ().size () >=
                                                                                                                    MAX_THREAD_QUEUE_SIZE ) {
                  Log.d (
                        TAG,
                        "Threadpool waiting.  active: " + threadPool.getActiveCount () + "  threadpool queue size: " + threadPool.getQueue ().size () +
                        "  queue size: " + queue.size () + " auth: " + authenticating );
                  if ( threadPool.getActiveCount () == 0 ) {
                     if ( UtilsInternet.getInternetConnectionType () == UtilsInternet.CONNECTION_TYPE.NONE ) {
                     }
                  }
                  // The fail-safe that would reawaken the run thread is not started.
                  if ( ( !queue.isEmpty () || threadPool.getQueue ().size () > 0 ) && !failSafe.isAlive () ) {
                     Log.d ( TAG, "Skipping start of failsafe. If network queue is failing, re-enable this feature." );
                  }
                  try {
                     // Woken by queueUp, requestDone or the fail-safe thread.
                     queue.wait ();
                     hasRunAgain = true;
                  } catch ( InterruptedException e ) {
                  }
               }
               if ( !authenticating && threadPool.getActiveCount () < MAX_THREAD_POOL_SIZE ) {
                  Log.d (
                        TAG, "Threadpool running. active: " + threadPool.getActiveCount () + "  threadpool queue size: " + threadPool.getQueue ()
                              .size () + "  queue size: " + queue.size () + " auth: " + authenticating );
                  List<Request> requestsToRemove = new LinkedList<Request> ();
                  // Priorities are scanned in declaration order, AUTHENTICATION first and
                  // WIFI_ONLY last, and each pass walks the whole list, so equal priorities keep
                  // insertion order. For a list of LOW a then HIGH b, b is submitted before a.
                  for ( InternetRequest.PRIORITY pri : InternetRequest.PRIORITY.values () ) {
                     for ( Request req : queue ) {
                        if ( req.getEndpoint ().getDlPriority () == pri ) {
                           try {
                              // A rejected request stays in the pending list for a later pass
                              // while scanning goes on with the rest.
                              threadPool.execute ( req );
                              requestsToRemove.add ( req );
                           } catch ( RejectedExecutionException ree ) {
                              //Leave in my queue
                           }
                        }
                        if ( threadPool.getActiveCount () >= MAX_THREAD_POOL_SIZE ) { break; }
                     }
                     if ( threadPool.getActiveCount () >= MAX_THREAD_POOL_SIZE ) { break; }
                  }
                  // Removal happens after the scan because changing the LinkedList while iterating
                  // it would throw ConcurrentModificationException.
                  for ( Request req : requestsToRemove ) {
                     queue.remove ( req );
                  }
               }
            }
         }
      }
   }
}
