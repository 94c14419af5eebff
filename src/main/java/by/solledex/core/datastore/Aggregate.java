/*
 * Builds derived lists for screens by combining several cached REST responses, chosen by an
 * endpoint id. The constructor picks one builder by the id; each builder reads its source lists
 * from the API cache and starts a network fetch for any that are missing. The fetch callback
 * either restarts the whole build through ResumeAggregate against the now fuller cache, or runs
 * the caller's runnable. Only when every counted source is cached does a builder assemble JSON
 * rows and pass them to storeAndReload, which writes them to the data cache and runs the caller's
 * runnable. Per-instance counters track how many sources were found and how many fetches are still
 * outstanding.
 */
package by.solledex.core.datastore;

import android.app.Activity;
import android.content.res.Resources;

import by.solledex.core.BaseApp;
import by.solledex.core.R;
import by.solledex.core.internet.Callback;
import by.solledex.core.other.Log;
import by.solledex.core.other.MappedPairs;
import by.solledex.core.other.SpendMonitorData;
import by.solledex.core.other.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is an aggregate of one or more REST API calls for a url
 */
public class Aggregate {

	private static final String					TAG				= Aggregate.class.getSimpleName();
    /**
     * Both are obtained through static accessors when the instance is created; every builder reads
     * its sources through api and writes its result through datacache.
     */
    private WallabyApi							api				= WallabyApi.getApi();
    private Datacache							datacache		= Datacache.getDatacache();
	
    /**
     * Heading-row template: a localized title is concatenated between start and end to make a JSON
     * object shaped like a card entry with empty ids and images, so it can sit in the same list as
     * real card rows.
     */
    final String userHeadingJsonStart = "{\"id\": \"\",\"name\": \"";
    final String userHeadingJsonEnd = "\",\"image_url\": \"\",\"bank\": {\"name\": \"\",\"id\": \"\",\"image_url\": \"\"},\"network\": {\"id\": 4,\"name\": \"\",\"image_url\": \"\"}}";
    
    /**
     * Bank heading template in three parts: the title goes after start and again after middle,
     * filling both cc_provider_name and provider_name, and bank_id is null.
     */
    final String bankHeadingJsonStart = "{\"bank_id\":null,\"cc_provider_id\": 0,\"cc_provider_name\": \"";
    final String bankHeadingJsonMiddle = "\",\"provider_id\": 0,\"provider_image_url\":null,\"provider_key\":null,\"provider_name\": \"";
    final String bankHeadingJsonEnd = "\",\"provider_number\":null,\"provider_url\":null,\"rank\": 0,\"update_time\": 0}";

    // outstanding network requests started by this aggregate
    private int returnsNeeded = 0;
    
    /**
     * Hides the no-argument form, so every instance is built from an endpoint and starts its work
     * at construction.
     */
    private Aggregate(){};
    
	/**
	 * The first matching test wins, in this order: the TRANSACTIONS, SPENDING, CARD_DETAILS,
	 * SUSPICIOUS_TX and USER_BANKS_AND_CARDS suffixes, then any id containing /WALLET{; every
	 * other id goes to the rewards/utilization builder. For example an id ending in SPENDING
	 * reaches getSpendingAggregate even if it also contains /WALLET{. The chosen builder runs
	 * synchronously here, and any later work runs from fetch callbacks.
	 */
	public Aggregate(final Endpoint endpoint, final Activity activity, final Runnable runnable) {
		
		String url = endpoint.getId();
		
		// handle Transactions
		if (url.endsWith("TRANSACTIONS")) {
			
	        getTransactionAggregate(endpoint, activity, runnable);
			
		} else if (url.endsWith("SPENDING")) {
			
	        getSpendingAggregate(endpoint, activity, runnable);
	        
		// handle Card Details
		} else if (url.endsWith("CARD_DETAILS")) {
			
			getCardDetailsAggregate(endpoint, activity, runnable);
			
		} else if (url.endsWith("SUSPICIOUS_TX")) {
			
			getSuspiciousTxAggregate(endpoint, activity, runnable);
			
		} else if (url.endsWith("USER_BANKS_AND_CARDS")) {
			
			getUserBanksAndCards(endpoint, activity, runnable);
			
		} else if (url.contains("/WALLET{")) {
			
			getUserAndNetworkCardsAggregate(endpoint, activity, runnable);
			
		} else {
		
			getRewardOrUtilizationAggregate(endpoint, activity, runnable);
			
		}

	}
	
	/**
	 * Builds at most one row: the card matching the SpendMonitorData stored under extraData key
	 * monitorData, its bank's phone number, and the first and second transactions that data names.
	 * Three sources count toward callsRequired: the first transaction, the second transaction and
	 * the bank record. A source that does not apply (no second id, no matching card) is counted as
	 * made. The list is stored only when all three are counted.
	 */
	@SuppressWarnings("unused")
	private void getSuspiciousTxAggregate(final Endpoint endpoint, final Activity activity, final Runnable runnable) {
		
		// Must also check transaction cache to see if txs are available
		
		final String url = endpoint.getId();
		
		Log.d(TAG, "Starting get of Suspicious Tx aggregate " + url);
		
		final Endpoint primaryListEndpoint = EndpointDefs.CUSTOMER_CARDS();
		
		ExpiringList<JSONObject> primaryListObj = api.getListFromCache(primaryListEndpoint);
		// Refetch when the card list is absent, or when it is empty with an expiry later than now
		// plus 18 hours plus 60 seconds; a non-empty cached list is used as returned.
		if ((primaryListObj == null) 
				|| ((primaryListObj.size() == 0) && (primaryListObj.getExpiry() > Util.now() + WallabyApi.EXPIRE_18_HOURS_MS + EndpointDefs.SECONDS_60_MS))) {

            // The callback restarts the build from scratch through ResumeAggregate, so nothing
            // from this run is carried over.
            api.getArgsFromInternet(primaryListEndpoint, new Callback() {

                @Override
                public void done(boolean cached) {
                    super.done(cached);
                    new ResumeAggregate(endpoint, activity, runnable).run();
                }
            });

		} else if (primaryListObj.size() > 0) {

			ArrayList<JSONObject> list = new ArrayList<JSONObject>();

			int callsRequired = 3, callsMade = 0;
			List<JSONObject> primaryList = primaryListObj.getList();

			try {

                JSONObject secondaryObject = null;

                Map<String, Object> extraData = endpoint.getExtraData();
				SpendMonitorData spendMonitorData = (SpendMonitorData) extraData.get("monitorData");
				// Only the first provider id is used to pick the card.
				long providerId = spendMonitorData.getProviderIds()[0];

				for (int i = 0; i < primaryList.size(); i++) {
					JSONObject candidate = new JSONObject(String.valueOf(primaryList.get(i)));

					// provider_account_id is read as a string, and cards whose value renders as
					// "null" are skipped before the number is parsed.
					String providerAccountIdString = candidate.getString("provider_account_id");
					if ("null".equals(providerAccountIdString)) continue;
					
					long providerAccountId = Long.parseLong(providerAccountIdString);

					if (providerId != providerAccountId) continue;

					// The first card whose provider_account_id equals providerId wins;
					// secondaryObject stays null if none does.
					secondaryObject = candidate;
					break;
				}

				// pull transactions from providerTxIds

				// get 1st transaction data

				if (spendMonitorData.getProviderTransactionIds().length > 0) {

					Endpoint firstTransactionIdEndpoint = EndpointDefs.CUSTOMER_TRANSACTIONS(spendMonitorData.getProviderTransactionIds()[0]);

					ExpiringList<JSONObject> firstTransactionData = api.getListFromCache(firstTransactionIdEndpoint);

					// When the first transaction is not cached, callsMade cannot reach
					// callsRequired, so no row is built this run. The callback decrements
					// returnsNeeded and runs the caller's runnable once the last outstanding fetch
					// of this instance returns.
					if (firstTransactionData == null) {
						returnsNeeded++;
						api.getArgsFromInternet(firstTransactionIdEndpoint, new Callback() {

							public void done(boolean cached) {
								super.done(cached);
								returnsNeeded--;
								if (returnsNeeded == 0) {
									runnable.run();
								}
							}

						});
					} else {
                        callsMade++;
					}

					// get 2nd transaction data

					ExpiringList<JSONObject> secondTransactionData = null;
					// With fewer than two transaction ids, the second transaction counts as made
					// and is later written as JSON null.
					if (spendMonitorData.getProviderTransactionIds().length < 2) {
						callsMade++;
					} else {
					Endpoint secondTransactionIdEndpoint = EndpointDefs.CUSTOMER_TRANSACTIONS(spendMonitorData.getProviderTransactionIds()[1]);

					secondTransactionData = api.getListFromCache(secondTransactionIdEndpoint);

					if (secondTransactionData == null) {
						returnsNeeded++;
						api.getArgsFromInternet(secondTransactionIdEndpoint, new Callback() {

							public void done(boolean cached) {
								super.done(cached);
								returnsNeeded--;
								if (returnsNeeded == 0) {
									runnable.run();
								}
							}

						});
					} else {
                        callsMade++;
					}
					}

					String bankPhoneNumber = "";
					// With no matching card, the bank lookup counts as made and bank_phone_number
					// stays empty.
					if (secondaryObject == null) {
						callsMade++;
					} else {

						Endpoint bankNumberEndpoint = EndpointDefs.BANK(secondaryObject.getString("bank_id"));

						// The bank record is requested as a map so provider_number can be read by
						// key.
						bankNumberEndpoint.setDataType(EndpointDefs.dataType.MAP);

						MappedPairs bankNumberMap = api.getMapFromCache(bankNumberEndpoint);

						if (bankNumberMap == null) {
							returnsNeeded++;
							api.getArgsFromInternet(bankNumberEndpoint, new Callback() {

								public void done(boolean cached) {
									super.done(cached);
									returnsNeeded--;
									if (returnsNeeded == 0) {
										runnable.run();
									}
								}

							});
						} else {
							callsMade++;
						}
						if (bankNumberMap != null) {
							bankPhoneNumber = bankNumberMap.get("provider_number");
						}
					}

					// Example: both transactions and the bank map cached gives callsMade 3 and one
					// combined row; any one missing leaves it below 3, and the method only logs.
					if (callsMade == callsRequired) {
						
						JSONObject jsonObject = null;
						// The phone number is quoted as a JSON string before it is spliced in.
						String jsonString = ("{"
								+ "\"card\":" + String.valueOf(secondaryObject)
								+ ",\"bank_phone_number\":" + JSONObject.quote(bankPhoneNumber)
								+ ",\"first_transaction\":" + firstTransactionData.getList().get(0)
								+ ",\"second_transaction\":" + (secondTransactionData == null ? null : secondTransactionData.getList().get(0))
								+ "}");

						jsonObject = new JSONObject(jsonString);

						list.add(new JSONObject(String.valueOf(jsonObject)));
					}
				} else {
					// no transactions to look up, so store an empty list
					callsMade = callsRequired;
				}
			} catch (JSONException jse) {
				Log.e(TAG, Util.getStackTrace(jse));
			}

			// Storing waits for the full count; an incomplete run relies on the fetch callbacks
			// started above.
			if (callsMade == callsRequired) {
				storeAndReload(url, activity, runnable, list);
			} else {
				Log.d(TAG, url + "  calls made: " + callsMade + "  calls required: " + callsRequired);
			}
		} else {
			// no actual cards, so just store an empty list.
			storeAndReload(url, activity, runnable, new ArrayList<JSONObject>());
		}
	}
	
	/**
	 * Flattens the first cached customer-transactions object, which carries both a cards array and
	 * a transactions array, into display rows sorted newest first. No secondary fetches are made:
	 * callsMade and callsRequired both stay 0. So once the primary list is present and non-empty,
	 * the rows built so far are always stored, including a partial list if a JSONException stops
	 * the loop.
	 */
	private void getTransactionAggregate(final Endpoint endpoint, final Activity activity, final Runnable runnable) {
		
		final String url = endpoint.getId();
		
		Log.d(TAG, "Starting get of Transactions aggregate " + url);
		
		final Endpoint primaryListEndpoint = EndpointDefs.CUSTOMER_TRANSACTIONS();
		
		ExpiringList<JSONObject> primaryListObj = api.getListFromCache(primaryListEndpoint);
		if ((primaryListObj == null) 
				|| ((primaryListObj.size() == 0) && (primaryListObj.getExpiry() > Util.now() + WallabyApi.EXPIRE_18_HOURS_MS + EndpointDefs.SECONDS_60_MS))) {

            api.getArgsFromInternet(primaryListEndpoint, new Callback() {

                @Override
                public void done(boolean cached) {
                    super.done(cached);
                    new ResumeAggregate(endpoint, activity, runnable).run();
                }
            });
		} else if (primaryListObj.size() > 0) {

			ArrayList<JSONObject> list = new ArrayList<JSONObject>();

			int callsMade = 0;
			int callsRequired = 0;
			List<JSONObject> primaryList = primaryListObj.getList();

			try {
				JSONObject secondaryObject = new JSONObject(String.valueOf(primaryList.get(0)));
				
				// Maps each card's provider_account_id to its cc_offer_image_url; cards whose
				// provider_account_id is absent or empty are left out, so their transactions get
				// no image.
				HashMap<String, String> banksInfo = new HashMap<String, String>();
				
				JSONArray cardsList = secondaryObject.getJSONArray("cards");
				JSONObject cardObj;
				String cardId;
		    	for (int i = 0; i < cardsList.length(); i++) {
		    		cardObj = new JSONObject(String.valueOf(cardsList.get(i)));
		    		cardId = cardObj.optString("provider_account_id", "");
		    		if (cardId.length() > 0) {
			    		banksInfo.put(cardId, cardObj.getString("cc_offer_image_url"));
		    		}
		    	}

		    	JSONArray transactions = secondaryObject.getJSONArray("transactions");
		    	JSONObject transactionObject, newJsonObject;
		    	for (int i = 0; i < transactions.length(); i++) {
		    		transactionObject = new JSONObject(String.valueOf(transactions.get(i)));
		    		
		    		// Each row keeps only display fields: payee_name as title, category_name (or
		    		// empty) as subheading, posted_date and amount.
		    		newJsonObject = new JSONObject();
		    		newJsonObject.put("title", transactionObject.getString("payee_name"));
		    		newJsonObject.put("subheading", transactionObject.optString("category_name", ""));
		    		newJsonObject.put("posted_date", transactionObject.getLong("posted_date"));
		    		newJsonObject.put("amount", transactionObject.getDouble("amount"));
		    		
		    		// earned and optimal are added only when both reward fields are non-null, so a
		    		// row has both or neither.
		    		if ((!transactionObject.isNull("transaction_reward_earned")) && (!transactionObject.isNull("optimal_reward_earned"))) {
			    		newJsonObject.put("earned", transactionObject.getDouble("transaction_reward_earned"));
			    		newJsonObject.put("optimal", transactionObject.getDouble("optimal_reward_earned"));
		    		}

		    		// The transaction's data_source_provider_account_id is read as an int and
		    		// turned back into a string to match a card key; for example 42 matches the
		    		// key "42".
		    		if (banksInfo.containsKey(String.valueOf(transactionObject.getInt("data_source_provider_account_id")))) {
			    		newJsonObject.put("image_url", banksInfo.get(String.valueOf(transactionObject.getInt("data_source_provider_account_id"))));
		    		}
		    		
		    		list.add(newJsonObject);
		    	}
		    	
		    	Collections.sort(list, new SortTransactions());

			} catch (JSONException jse) {
				Log.e(TAG, Util.getStackTrace(jse));
			}

			if (callsMade == callsRequired) {
				storeAndReload(url, activity, runnable, list);
			} else {
				Log.d(TAG, url + "  calls made: " + callsMade + "  calls required: " + callsRequired);
			}
		} else {
			// no actual transactions, so just store an empty list.
			storeAndReload(url, activity, runnable, new ArrayList<JSONObject>());
		}
	}

	/**
	 * Orders rows by posted_date descending, treating a missing date as 0. Example: left 100 and
	 * right 200 gives 100, a positive result, so right sorts first.
	 */
	class SortTransactions implements Comparator<JSONObject> {

	    @Override
	    public int compare(JSONObject leftObj, JSONObject rightObj) {
	    	return (int) (rightObj.optLong("posted_date", 0) - leftObj.optLong("posted_date", 0));
	    }

	}
	
	/**
	 * Collects the details of each customer card whose metrics array is non-empty. Each card's
	 * detail list is one source, so callsRequired equals the card count. The rows are assembled
	 * only when every detail is cached; missing ones are fetched with callbacks that run the
	 * caller's runnable once returnsNeeded reaches zero.
	 */
	private void getSpendingAggregate(final Endpoint endpoint, final Activity activity, final Runnable runnable) {
		
		final String url = endpoint.getId();
		
		Log.d(TAG, "Starting get of Spending aggregate " + url);
		
		final Endpoint primaryListEndpoint = EndpointDefs.CUSTOMER_CARDS();
		
		ExpiringList<JSONObject> primaryListObj = api.getListFromCache(primaryListEndpoint);
		if ((primaryListObj == null) 
				|| ((primaryListObj.size() == 0) && (primaryListObj.getExpiry() > Util.now() + WallabyApi.EXPIRE_18_HOURS_MS + EndpointDefs.SECONDS_60_MS))) {

            api.getArgsFromInternet(primaryListEndpoint, new Callback() {

                @Override
                public void done(boolean cached) {
                    super.done(cached);
                    new ResumeAggregate(endpoint, activity, runnable).run();
                }
            });
		} else if (primaryListObj.size() > 0) {

			ArrayList<JSONObject> list = new ArrayList<JSONObject>();

			int callsMade = 0;
			int callsRequired = 0;
			List<JSONObject> primaryList = primaryListObj.getList();

			try {
				// Example: 3 cards with 2 details cached gives callsMade 2 of 3, so one fetch
				// starts and nothing is stored this run.
				callsRequired = primaryList.size();
				for (int i = 0; i < primaryList.size(); i++) {
					JSONObject secondaryObject = new JSONObject(String.valueOf(primaryList.get(i)));

					Endpoint secondaryEndpoint = EndpointDefs.CUSTOMER_CARD();
					secondaryEndpoint.setUrlFields(secondaryObject.getString("id"));
					ExpiringList<JSONObject> secondaryListObj = api.getListFromCache(secondaryEndpoint);
					if (secondaryListObj == null) {

						Log.d(TAG, "index: " + i + "  making new limited net request for: " + url + " : " + secondaryEndpoint.getId());

						returnsNeeded++;
						api.getArgsFromInternet(secondaryEndpoint, new Callback() {

							public void done(boolean cached) {
								super.done(cached);
								returnsNeeded--;
								if (returnsNeeded == 0) {
									runnable.run();
								}
							}

						});
					} else {
						callsMade++;
						Log.d(TAG, callsMade + " requests finished for: " + url + " : " + secondaryEndpoint.getId());
					}
				}
				if (callsMade == callsRequired) {
					
					Log.d(TAG, "Finished making calls for: " + url);

					// The second pass reads each detail back from the cache, relying on the first
					// pass having found all of them; only element 0 of each detail list is
					// examined.
					for (int i = 0; i < primaryList.size(); i++) {
						JSONObject secondaryObject = new JSONObject(String.valueOf(primaryList.get(i)));
						Endpoint secondaryEndpoint = EndpointDefs.CUSTOMER_CARD();
						secondaryEndpoint.setUrlFields(secondaryObject.getString("id"));
						ExpiringList<JSONObject> secondaryListObj = api.getListFromCache(secondaryEndpoint);
						
						JSONObject cardDetails = new JSONObject(String.valueOf(secondaryListObj.getList().get(0)));

						// Cards whose detail has an empty metrics array are left out of the
						// spending list.
						if (cardDetails.getJSONArray("metrics").length() > 0) {

							list.add(secondaryListObj.getList().get(0));

						}

					}
				}

			} catch (JSONException jse) {
				Log.e(TAG, Util.getStackTrace(jse));
			}

			if (callsMade == callsRequired) {
				storeAndReload(url, activity, runnable, list);
			} else {
				Log.d(TAG, url + "  calls made: " + callsMade + "  calls required: " + callsRequired);
			}
		} else {
			// no actual cards, so just store an empty list.
			storeAndReload(url, activity, runnable, new ArrayList<JSONObject>());
		}
	}

    /**
     * wallet rewards and wallet utilization are both based on card details
     */
	private void getRewardOrUtilizationAggregate(final Endpoint endpoint, final Activity activity, final Runnable runnable) {

		// The suffix picks the filter: REWARDS keeps cards with a non-empty metrics array, and
		// UTILIZATION keeps cards with both provider_account_id and provider_login_id set. Any
		// other id that reaches here stores an empty list once all details are cached.
		final String url = endpoint.getId();
		Log.d(TAG, "Starting get of aggregate " + url);

        final boolean rewardsEndpoint = url.endsWith("REWARDS");
        final boolean utilizationEndpoint = url.endsWith("UTILIZATION");

		final Endpoint primaryListEndpoint = EndpointDefs.CUSTOMER_CARDS();
		
		ExpiringList<JSONObject> primaryListObj = api.getListFromCache(primaryListEndpoint);
		if ((primaryListObj == null) 
				|| ((primaryListObj.size() == 0) && (primaryListObj.getExpiry() > Util.now() + WallabyApi.EXPIRE_18_HOURS_MS + EndpointDefs.SECONDS_60_MS))) {
		
            api.getArgsFromInternet(primaryListEndpoint, new Callback() {

                @Override
                public void done(boolean cached) {
                    super.done(cached);
                    new ResumeAggregate(endpoint, activity, runnable).run();
                }
            });
		} else if (primaryListObj.size() > 0) {

			ArrayList<JSONObject> list = new ArrayList<JSONObject>();

			int callsMade = 0;
			int callsRequired = 0;
			List<JSONObject> primaryList = primaryListObj.getList();

			try {
				// One detail list per card must be cached before filtering; the counting and
				// fetching work as in getSpendingAggregate.
				callsRequired = primaryList.size();
				for (int i = 0; i < primaryList.size(); i++) {
					JSONObject secondaryObject = new JSONObject(String.valueOf(primaryList.get(i)));

					Endpoint secondaryEndpoint = EndpointDefs.CUSTOMER_CARD();
					secondaryEndpoint.setUrlFields(secondaryObject.getString("id"));
					ExpiringList<JSONObject> secondaryListObj = api.getListFromCache(secondaryEndpoint);
					if (secondaryListObj == null) {

						Log.d(TAG, "index: " + i + "  making new limited net request for: " + url + " : " + secondaryEndpoint.getId());

						returnsNeeded++;
						api.getArgsFromInternet(secondaryEndpoint, new Callback() {

							public void done(boolean cached) {
								super.done(cached);
								returnsNeeded--;
								if (returnsNeeded == 0) {
									runnable.run();
								}
							}

						});

					} else {

						callsMade++;

						Log.d(TAG, callsMade + " requests finished for: " + url + " : " + secondaryEndpoint.getId());

					}

				}
				if (callsMade == callsRequired) {
					
					Log.d(TAG, "Finished making calls for: " + url);

					for (int i = 0; i < primaryList.size(); i++) {

						JSONObject secondaryObject = new JSONObject(String.valueOf(primaryList.get(i)));
						Endpoint secondaryEndpoint = EndpointDefs.CUSTOMER_CARD();
						secondaryEndpoint.setUrlFields(secondaryObject.getString("id"));
                        ExpiringList<JSONObject> secondaryListObj = api.getListFromCache(secondaryEndpoint);
						
						JSONObject cardDetails = new JSONObject(String.valueOf(secondaryListObj.getList().get(0)));

                        if (rewardsEndpoint) {

                            if (cardDetails.getJSONArray("metrics").length() > 0) {

                                list.add(secondaryListObj.getList().get(0));

                            }
                        } else if (utilizationEndpoint) {

                            // A card with a null provider account or login is left out of
                            // utilization.
                            if ((!cardDetails.isNull("provider_account_id")) && (!cardDetails.isNull("provider_login_id"))) {

                                list.add(secondaryListObj.getList().get(0));

                            }
                        }

					}
				}

			} catch (JSONException jse) {
				Log.e(TAG, Util.getStackTrace(jse));
			}

			if (callsMade == callsRequired) {
				storeAndReload(url, activity, runnable, list);
			} else {
				Log.d(TAG, url + "  calls made: " + callsMade + "  calls required: " + callsRequired);
			}
		} else {
			// no actual cards, so just store an empty list.
			storeAndReload(url, activity, runnable, new ArrayList<JSONObject>());
		}
	}

    /**
     * Builds a card picker list: the user's own cards for the requested bank, then popular network
     * cards, each section headed by a localized row when no search query q is given. Inputs come
     * from the endpoint's q, network_id, bank_id and limit parameters. Two sources are required:
     * the user's v4 cards and the filtered v4 card catalog. Each user card also needs its own
     * catalog entry, which raises callsRequired by one per missing lookup.
     */
    private void getUserAndNetworkCardsAggregate(final Endpoint endpoint, final Activity activity, final Runnable runnable) {

        final String url = endpoint.getId();

        String queryString = endpoint.getParams().get("q");

        String network = endpoint.getParams().get("network_id");

        Log.d(TAG, "Starting get of User Cards aggregate " + url);

        int callsRequired = 2, callsMade = 0;

        // user card endpoint
        final Endpoint primaryListEndpoint = EndpointDefs.CUSTOMER_CARDS_V4();

        // secondary network card endpoint
        final Endpoint secondaryListEndpoint = EndpointDefs.CARDS_V4();

        // bank_id takes precedence over q for filtering the catalog; with both absent, the catalog
        // request carries neither.
        String bankId = endpoint.getParams().get("bank_id");
        if (bankId != null) {
            secondaryListEndpoint.addParameter("bank_id", bankId);
        } else if (queryString != null) {
            secondaryListEndpoint.addParameter("q", queryString);
        }

        if (network != null) {
            // The network name is mapped to a numeric id; 0 adds no network filter.
            int networkId = EndpointDefs.networkId(network);
            if (networkId != 0) secondaryListEndpoint.addParameter("network_id", String.valueOf(networkId));
        }
        
        secondaryListEndpoint.addParameter("limit", endpoint.getParams().get("limit"));

        ExpiringList<JSONObject> primaryListObj = api.getListFromCache(primaryListEndpoint);
        if ((primaryListObj == null)
                || ((primaryListObj.size() == 0) && (primaryListObj.getExpiry() > Util.now() + WallabyApi.EXPIRE_18_HOURS_MS + EndpointDefs.SECONDS_60_MS))) {

            // These fetches pass ResumeAggregate as the completion runnable, so the build restarts
            // after each one; both fetches can be in flight together.
            api.getFromInternet(primaryListEndpoint, new ResumeAggregate(endpoint, activity, runnable));
        } else {
            callsMade++;
        }


        ExpiringList<JSONObject> secondaryListObj = api.getListFromCache(secondaryListEndpoint);
        if ((secondaryListObj == null)
                || ((secondaryListObj.size() == 0) && (secondaryListObj.getExpiry() > Util.now() + WallabyApi.EXPIRE_18_HOURS_MS + EndpointDefs.SECONDS_60_MS))) {

            api.getFromInternet(secondaryListEndpoint, new ResumeAggregate(endpoint, activity, runnable));
        } else {
            callsMade++;
        }

        if (callsMade == callsRequired) {
        	
        	Resources resources = BaseApp.getInstance().getResources();

			try {
                ArrayList<JSONObject> returnList = new ArrayList<JSONObject>();
                ArrayList<String> idList = new ArrayList<String>();
				if ((primaryListObj != null) && (primaryListObj.size() > 0)) {
                    if (queryString == null) {
                        // The title is the localized my_network_cards format filled with the
                        // uppercased network name, or an empty string when no network was given.
                        String userNetworkCards = String.format(resources.getString(R.string.my_network_cards), network == null ? "" : network.toUpperCase());
                        String userHeadingJson = userHeadingJsonStart + userNetworkCards + userHeadingJsonEnd;

                        returnList.add(new JSONObject(userHeadingJson));
                    }

					List<JSONObject> primaryList = primaryListObj.getList();
					for (int i = 0; i < primaryList.size(); i++) {

						JSONObject customerCardJson = new JSONObject(String.valueOf(primaryList.get(i)));
						
						
			    		Endpoint cardsEndpoint = EndpointDefs.CARDS_V4();
			    		// Each user card's catalog entry is looked up by querying the v4 catalog
			    		// with its card_id; an empty cached result is treated like a missing one
			    		// and refetched.
			    		cardsEndpoint.addParameter("q", customerCardJson.getString("card_id"));
    	        	
			    		ExpiringList<JSONObject> cardVals = api.getListFromCache(cardsEndpoint);
			        	if ((cardVals == null) || (cardVals.size() == 0)) {
				            // Each missing lookup raises callsRequired, so nothing is stored this
				            // run; the build restarts through ResumeAggregate only after the last
				            // of these fetches returns.
				            returnsNeeded++;
				            callsRequired++;

				            api.getArgsFromInternet(cardsEndpoint, new Callback() {

				                public void done(boolean cached) {
				                    super.done(cached);
				                    returnsNeeded--;
				                    Log.d(TAG, "returns needed: " + returnsNeeded);
				                    if (returnsNeeded == 0) {
				                	    new ResumeAggregate(endpoint, activity, runnable).run();
				                    }
				                }

				            });
				        } else {

							JSONObject newJsonObject = new JSONObject(String.valueOf(cardVals.get(0)));
							
							String cardBankId = customerCardJson.optString("bank_id");
							
							// A user card is listed only when it has neither provider_account_id
							// nor provider_login_id and its bank_id equals the bank_id parameter.
							// With no bank_id parameter the comparison is against null, so no user
							// card qualifies. Matched ids are recorded even during a search, so
							// the catalog pass can recognise them.
							if ((customerCardJson.isNull("provider_account_id")) && (customerCardJson.isNull("provider_login_id")) 
									&& (cardBankId.equals(bankId))) {
				        		if (queryString == null) {
					                returnList.add(newJsonObject);
				        		}
				        		idList.add(newJsonObject.getString("id"));
				        		Log.d(TAG, "usr card name: " + newJsonObject.getString("name"));
	                    	}
				        }
					}
				}
				
				// While catalog lookups are outstanding, callsRequired exceeds callsMade and this
				// run ends without storing.
				if (callsMade != callsRequired) {

					new ResumeAggregate(endpoint, activity, runnable);
					
				} else {

					if ((secondaryListObj != null) && (secondaryListObj.size() > 0)) {
                        if (queryString == null) {
                            String popularNetworkCards = String.format(resources.getString(R.string.popular_network_cards), network == null ? "" : network.toUpperCase());
                            String popularHeadingJson = userHeadingJsonStart + popularNetworkCards + userHeadingJsonEnd;

                            returnList.add(new JSONObject(popularHeadingJson));
                        }
						List<JSONObject> cardsList = secondaryListObj.getList();
						
                        int networkCardsAdded = 0;
                        // Catalog cards not already listed are appended. Without a query at most
                        // ten are added, because networkCardsAdded counts only then; with a query
                        // there is no cap, and cards the user already holds are appended too with
                        // id set to empty. Example: with no query and idList holding card A, a
                        // catalog of A, B, C yields B and C.
                        for (int i = 0; (i < cardsList.size()) && (networkCardsAdded < 10); i++) {
                            JSONObject newJsonObject = new JSONObject(String.valueOf(cardsList.get(i)));
                        	Log.d(TAG, "net card name: " + newJsonObject.getString("name"));
                        	if (!idList.contains(newJsonObject.getString("id"))) {
                                returnList.add(newJsonObject);
                        		if (queryString == null) {
                        			networkCardsAdded++;
                        		}
                        	} else if (queryString != null) {
                        		newJsonObject.put("id", "");
				        		returnList.add(newJsonObject);
                        	}
                        }
					}
					// The list is stored even when one or both sections are empty.
					storeAndReload(url, activity, runnable, returnList);
				}

			} catch (JSONException jse) {
				Log.e(TAG, Util.getStackTrace(jse));
			}

		} else {
			callsMade = 0;
			Log.d(TAG, url + "  calls made: " + callsMade + "  calls required: " + callsRequired);
		}
	}

	/**
	 * Builds a bank picker list: a your_banks heading, the banks behind the user's bank-linked
	 * cards, a popular_banks heading, then popular banks with source_id 2 that are not already
	 * listed. Sources are the popular bank list and the customer card list, plus one BANKS_V4
	 * lookup per bank-linked card. The second counted call is recorded only once no lookup is
	 * outstanding.
	 */
	private void getUserBanksAndCards(final Endpoint endpoint, final Activity activity, final Runnable runnable) {

		final String url = endpoint.getId();

		Log.d(TAG, "Starting get of User Cards aggregate " + url);

		int callsRequired = 2, callsMade = 0;

		// user banks
		HashMap<String, JSONObject> userBanks = new HashMap<String, JSONObject>();
        ArrayList<JSONObject> returnList = new ArrayList<JSONObject>();

		// secondary bank card endpoint
		final Endpoint popularBanksListEndpoint = EndpointDefs.BANKS(false);
		final Endpoint primaryListEndpoint = EndpointDefs.CUSTOMER_CARDS();

		try {

			ExpiringList<JSONObject> popularBanksObj = null;

			// returnsNeeded starts at 0 in every new instance, including those created by
			// ResumeAggregate, so this block runs on each build.
			if (returnsNeeded == 0) {
				popularBanksObj = api.getListFromCache(popularBanksListEndpoint);
				if ((popularBanksObj == null)
						|| ((popularBanksObj.size() == 0) && (popularBanksObj.getExpiry() > Util.now() + WallabyApi.EXPIRE_18_HOURS_MS + EndpointDefs.SECONDS_60_MS))) {

					// If popular banks are missing, callsMade cannot reach 2, so only the fetch
					// and restart move the build on; the card list is still checked below.
					api.getFromInternet(popularBanksListEndpoint, new ResumeAggregate(endpoint, activity, runnable));	            	
				} else {
					callsMade++;
				}

            	ExpiringList<JSONObject> primaryListObj = api.getListFromCache(primaryListEndpoint);
				if ((primaryListObj == null)
						|| ((primaryListObj.size() == 0) && (primaryListObj.getExpiry() > Util.now() + WallabyApi.EXPIRE_18_HOURS_MS + EndpointDefs.SECONDS_60_MS))) {

					api.getFromInternet(primaryListEndpoint, new ResumeAggregate(endpoint, activity, runnable));	            	
					
					// Returning here skips the bank lookups; both missing lists may be fetching at
					// once.
					return;
					
				} else {
					for (Object cardObj : primaryListObj.getList()) {
						JSONObject userCard = new JSONObject(String.valueOf(cardObj));
						// A card whose provider_account_id renders as "null" is tied to a bank, so
						// its bank is looked up by bank_id.
						if (userCard.getString("provider_account_id").equals("null")) {
							// bank_card
				    		Endpoint bankCardEndpoint = EndpointDefs.BANKS_V4();
				    		bankCardEndpoint.addParameter("id", userCard.getString("bank_id"));
				    		ExpiringList<JSONObject> bankCardVals = api.getListFromCache(bankCardEndpoint);
				        	if (bankCardVals == null) {
					            returnsNeeded++;
	
					            api.getArgsFromInternet(bankCardEndpoint, new Callback() {
	
					                public void done(boolean cached) {
					                    super.done(cached);
					                    returnsNeeded--;
					                    Log.d(TAG, "returns needed: " + returnsNeeded);
					                    if (returnsNeeded == 0) {
					                	    new ResumeAggregate(endpoint, activity, runnable).run();
					                    }
					                }
	
					            });
					        } else {
					        	String stringVal = String.valueOf(bankCardVals.get(0));
					        	if (!stringVal.equals("null")) {
						        	JSONObject bank = new JSONObject(stringVal);
						        	// The bank's name, id and image_url are copied into
						        	// cc_provider_name, bank_id and provider_image_url, so the row
						        	// carries bank_id for the de-duplication below. Keying by id
						        	// means two cards at one bank give one row.
						        	bank.put("cc_provider_name", bank.getString("name"));
						        	bank.put("bank_id", bank.getString("id"));
						        	bank.put("provider_image_url", bank.getString("image_url"));
						        	userBanks.put(bank.getString("id"), bank);
					        	}
					        }
						}
					}
				}
				// The card source counts as made only when no bank lookup was started in this run.
				if (returnsNeeded == 0) {
					callsMade++;
				}
			}
			
			if (callsMade == callsRequired) {

				Log.d(TAG, "Populating return list for " + url);
				Resources resources = BaseApp.getInstance().getResources();
				String userBanksHeading = resources.getString(R.string.your_banks);
				returnList.add(new JSONObject(bankHeadingJsonStart + userBanksHeading + bankHeadingJsonMiddle + userBanksHeading + bankHeadingJsonEnd));
				returnList.addAll(userBanks.values());
				String popularBanksHeading = resources.getString(R.string.popular_banks);
				returnList.add(new JSONObject(bankHeadingJsonStart + popularBanksHeading + bankHeadingJsonMiddle + popularBanksHeading + bankHeadingJsonEnd));
				
				boolean bankCardShownAlready = false;
				
				// popularBanksObj is non-null here, because reaching two counts requires its
				// cached branch.
				List<JSONObject> cardsList = popularBanksObj.getList();
				JSONObject newJsonObject;
				for (Object cardObj : cardsList) {
					bankCardShownAlready = false;
					newJsonObject = new JSONObject(String.valueOf(cardObj));
					// Only popular banks with source_id 2 are considered; any other value, or a
					// missing one read as 0, is skipped.
					if (newJsonObject.optInt("source_id") != 2) continue;
					// A popular bank is dropped if any row already in the list, headings included,
					// has the same bank_id string, which keeps a user's bank from appearing twice.
					for (JSONObject existingObj : returnList) {
		
						if ((!existingObj.has("bank_id")) || (!existingObj.getString("bank_id").equals(newJsonObject.getString("bank_id")))) continue;
		
						bankCardShownAlready = true;
		
						break;
					}
					if (!bankCardShownAlready) {
		
						returnList.add(newJsonObject);
		
					}
				}
				
				storeAndReload(url, activity, runnable, returnList);
			}

		} catch (JSONException jse) {
			Log.e(TAG, Util.getStackTrace(jse));
		}

	}

    /**
     * Builds one row for the card whose card_id appears in the endpoint id. The row combines the
     * card entry, its catalog info, its customer detail, its v4 entry, whether a bank credential
     * of type 1 exists (isIntuit) and the bank connection status. Four sources are counted: detail
     * with bank status, catalog info, the v4 card list and customer bonuses. Each missing one is
     * fetched with a callback that restarts the build, and the row is stored only when all four
     * are cached.
     */
    private void getCardDetailsAggregate(final Endpoint endpoint, final Activity activity, final Runnable runnable) {
		
		final String url = endpoint.getId();
		
		Log.d(TAG, "Starting get of aggregate " + url);
		
		final Endpoint primaryListEndpoint = EndpointDefs.CUSTOMER_CARDS();
		
		ExpiringList<JSONObject> primaryListObj = api.getListFromCache(primaryListEndpoint);
		if ((primaryListObj == null) 
				|| ((primaryListObj.size() == 0) && (primaryListObj.getExpiry() > Util.now() + WallabyApi.EXPIRE_18_HOURS_MS + EndpointDefs.SECONDS_60_MS))) {
            api.getArgsFromInternet(primaryListEndpoint, new Callback() {

                @Override
                public void done(boolean cached) {
                    super.done(cached);
                    new ResumeAggregate(endpoint, activity, runnable).run();
                }
            });

		} else if (primaryListObj.size() > 0) {

			ArrayList<JSONObject> list = new ArrayList<JSONObject>();

			int callsMade = 0;
			int callsRequired = 4;
			List<JSONObject> primaryList = primaryListObj.getList();
			JSONObject secondaryObject = null;

			try {

				String cardId = null;

				for (int i = 0; i < primaryList.size(); i++) {

					JSONObject cardJsonObject = new JSONObject(String.valueOf(primaryList.get(i)));

					cardId = cardJsonObject.getString("card_id");

					// The result is not kept; a card lacking a numeric cc_provider_id raises
					// JSONException here, and the build ends in the catch without storing.
					cardJsonObject.getInt("cc_provider_id");

					// The card is chosen by its card_id standing whole in the endpoint id,
					// AGGREGATE:{id}/{type}.
					if (endpoint.getId().contains(":" + cardId + "/")) {

						secondaryObject = cardJsonObject;

						break;

					}

				}
				if (secondaryObject == null) {
					// no matching card, so just store an empty list.
					storeAndReload(url, activity, runnable, list);
					return;
				}
				boolean isIntuit = false;
				int status = 0;

				JSONObject cardDetails = null;
				Endpoint secondaryEndpoint;
				
				secondaryEndpoint = EndpointDefs.CUSTOMER_CARD();
				secondaryEndpoint.setUrlFields(secondaryObject.getString("id"));
				ExpiringList<JSONObject> secondaryListObj = api.getListFromCache(secondaryEndpoint);
				if (secondaryListObj == null) {

					api.getArgsFromInternet(secondaryEndpoint, new Callback() {

						public void done(boolean cached) {
							super.done(cached);
							new ResumeAggregate(endpoint, activity, runnable).run();
						}
					});

				} else {
					cardDetails = new JSONObject(String.valueOf(secondaryListObj.get(0)));
					// A detail without provider_id counts as complete with isIntuit false and
					// status 0; otherwise the count waits for both the bank logins and the
					// customer banks.
					if (cardDetails.isNull("provider_id")) {

						callsMade++;

					} else {
		        		String bankId = cardDetails.getString("bank_id");
		        		// Util.MD5 is given the text data_source_provider followed by the provider
		        		// id, for example data_source_provider7 for provider 7.
		        		String bankLoginId = Util.MD5("data_source_provider" + cardDetails.getLong("provider_id"));

						secondaryEndpoint = EndpointDefs.BANK_LOGINS_V4(bankId, bankLoginId);
			    		secondaryListObj = api.getListFromCache(secondaryEndpoint);
			        	if (secondaryListObj == null) {

						    api.getFromInternet(secondaryEndpoint, new Runnable() {
	
							    public void run() {
							        new ResumeAggregate(endpoint, activity, runnable).run(); 
							    }
					        });
			        	} else {
			        		for (int i = 0; i < secondaryListObj.size(); i++) {
								JSONObject bankCredential = new JSONObject(String.valueOf(secondaryListObj.get(i)));
								// Any credential with type_id 1 sets isIntuit; the loop does not
								// stop at the first one.
								if (bankCredential.getInt("type_id") == 1) {
									isIntuit = true;
								}
			        		}
				    		
				    		secondaryEndpoint = EndpointDefs.CUSTOMER_BANKS_V4();
				    		secondaryListObj = api.getListFromCache(secondaryEndpoint);
				        	if (secondaryListObj != null) {
				        		for (int i = 0; i < secondaryListObj.size(); i++) {
									JSONObject bank = new JSONObject(String.valueOf(secondaryListObj.get(i)));
									// status comes from the first customer bank whose nested
									// bank.id equals this card's bank_id, and stays 0 if none
									// matches.
									if ((!bank.isNull("bank")) 
											&& (bank.getJSONObject("bank").getString("id").equals(bankId))) {
										status = bank.getInt("status");
										break;
									}
				        		}
				        		
				        		callsMade++;
				        	} else {
							    api.getFromInternet(secondaryEndpoint, new Runnable() {
	
								    public void run() {
								        new ResumeAggregate(endpoint, activity, runnable).run(); 
								    }
					        	});
				        	}
			            }
					}
				}

				// Catalog info is looked up by the selected card's card_id and counts as the
				// second source.
				secondaryEndpoint = EndpointDefs.CARD(secondaryObject.getString("card_id"));
				ExpiringList<JSONObject> cardInfo = api.getListFromCache(secondaryEndpoint);
		        if (cardInfo == null) {
		        	
	        	    api.getArgsFromInternet(secondaryEndpoint, new Callback() {
			        	
	        	    	public void done(boolean cached) {
	        	    		super.done(cached);
	        	            new ResumeAggregate(endpoint, activity, runnable).run();
	        	    	}
        	    	});
		        	
		        } else {
		        	
		        	
		        	callsMade++;
		        	
		        }
		        
		        
		        
		    	secondaryEndpoint = EndpointDefs.CUSTOMER_CARDS_V4();
		    	ExpiringList<JSONObject> cardsListV4 = api.getListFromCache(secondaryEndpoint);
		    	
		    	JSONObject cardObj = null;
		    	
		    	if (cardsListV4 == null) {
		    		
	        	    api.getArgsFromInternet(secondaryEndpoint, new Callback() {
			        	
	        	    	public void done(boolean cached) {
	        	    		super.done(cached);
	        	            new ResumeAggregate(endpoint, activity, runnable).run();
	        	    	}
        	    	});
		    		
		    	} else {
		    		callsMade++;

		    		// The v4 entry is picked by comparing its card_id with the selected card's id.
		    		for (int i = 0; i < cardsListV4.size(); i++) {
		    			cardObj = new JSONObject(String.valueOf(cardsListV4.get(i)));
		    			if (cardObj.getString("card_id").equals(cardId)) break;
		    		}
		    	}
		    	
		    	
		    	// The customer bonus list is the fourth counted source.
		    	secondaryEndpoint = EndpointDefs.CUSTOMER_BONUSES();
	    		ExpiringList<JSONObject> bonusListObj = api.getListFromCache(secondaryEndpoint);
	    		if (bonusListObj == null) {
	    			api.getArgsFromInternet(secondaryEndpoint, new Callback() {
	    				public void done(boolean cached) {
	    					super.done(cached);
	    					new ResumeAggregate(endpoint, activity, runnable).run();
	    				}
	    			});
	    		} else {
	    			callsMade++;
	    		}

		    	
				if (callsMade == callsRequired) {
					
					// The row is assembled as text from each part's string form and then parsed,
					// so a null cardObj (an empty v4 list) becomes JSON null. A parse failure ends
					// in the catch without storing.
					String jsonString = new String("{"
							+ "\"card\":" + String.valueOf(secondaryObject)
							+ ",\"card_info\":" + String.valueOf(cardInfo.getList().get(0))
							+ ",\"card_details\":" + String.valueOf(cardDetails)
							+ ",\"card_details_v4\":" + String.valueOf(cardObj)
							+ ",\"isIntuit\":" + String.valueOf(isIntuit)
							+ ",\"status\":" + String.valueOf(status)
							+ "}");
					
					JSONObject jsonObject = new JSONObject(jsonString);
					
					list.add(new JSONObject(String.valueOf(jsonObject)));
				}

			} catch (JSONException jse) {
				Log.e(TAG, Util.getStackTrace(jse));
			}

			if (callsMade == callsRequired) {
				storeAndReload(url, activity, runnable, list);
			} else {
				Log.d(TAG, url + "  calls made: " + callsMade + "  calls required: " + callsRequired);
			}
		} else {
			// no actual cards, so just store an empty list.
			storeAndReload(url, activity, runnable, new ArrayList<JSONObject>());
		}
	}

	/**
	 * Writes the rows to the data cache under the aggregate's url, with an expiry 18 hours from
	 * now and cache-only saving. It then runs the caller's runnable on the activity's UI thread
	 * when an activity is given, otherwise directly on the current thread. Every builder's storing
	 * path ends here.
	 */
	private void storeAndReload(String url, Activity activity, Runnable runnable, ArrayList<JSONObject> list) {
		// Once all data is gathered, this data is stored in cache
		datacache.updateCacheList(url, new ExpiringList<JSONObject>(Util.now() + WallabyApi.EXPIRE_18_HOURS_MS, list), WallabyApi.SAVE_TO.CACHE_ONLY);

		Log.d(TAG, "Finished aggregate for: " + url);

		if (activity!= null) { 
			activity.runOnUiThread(runnable);
		} else {
			runnable.run();
		}
	}
	
    /**
     * Holds the original arguments so a fetch callback can restart the build. run constructs a new
     * Aggregate, whose constructor dispatches again and re-reads the cache with fresh counters.
     */
    private class ResumeAggregate implements Runnable {
    	private Endpoint endpoint; 
    	private Activity activity;
    	private Runnable runnable;
    	
    	ResumeAggregate(Endpoint endpoint, Activity activity, Runnable runnable) {
    		this.endpoint = endpoint;
    		this.activity = activity;
    		this.runnable = runnable;
    	}

        @Override
        public void run() {
            Aggregate aggregate = new Aggregate(endpoint, activity, runnable);
        }
    }
    
}
