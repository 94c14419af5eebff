/*
 * Loads the customer's bonuses through DataResolver with Bonus.Mapper and keeps only the active
 * ones. It sorts those by end time and passes either the list or a no-bonuses notice to the
 * BonusCallback. refreshBonuses first calls forget on the api for the same endpoint, then loads
 * again.
 */
package by.solledex.core.tracker;

import by.solledex.core.datastore.EndpointDefs;
import by.solledex.core.datastore.WallabyApi;
import by.solledex.core.internet.DataResolver;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class BonusModel
{
  private static final Bonus.Mapper BONUS_MAPPER = new Bonus.Mapper();

  public interface BonusCallback
  {
    void onCompleted(List<Bonus> bonuses);

    void onNoBonuses();
  }

  private WallabyApi api;

  public BonusModel(WallabyApi api)
  {
    this.api = api;
  }

  public void getBonuses(final BonusCallback callback)
  {
    DataResolver.getListData( EndpointDefs.CUSTOMER_BONUSES(), new DataResolver.DataCallback<List<Bonus>>()
    {
      @Override
      public void onComplete(List<Bonus> bonuses)
      {
        // Remove expired / completed bonuses.

        for (Iterator<Bonus> iterator = bonuses.iterator(); iterator.hasNext();)
        {
          // Removing through the iterator lets the list shrink during the loop; any status other
          // than active, including 0 from a missing value, is dropped.
          if (iterator.next().getBonusOffer().getStatus() != BonusOffer.STATUS_ACTIVE)
          {
            iterator.remove();
          }
        }

        if (bonuses.isEmpty())
        {
          callback.onNoBonuses();
        }
        else
        {
          // Sorted soonest end time first, using Bonus.compareTo.
          Collections.sort( bonuses );

          callback.onCompleted( bonuses );
        }
      }
    }, BONUS_MAPPER );
  }

  public void refreshBonuses(BonusCallback callback)
  {
    api.forget( EndpointDefs.CUSTOMER_BONUSES() );
    getBonuses( callback );
  }
}
