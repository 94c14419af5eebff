/*
 * Shows one wallet card's details screen and lets the user change that card's settings through
 * dialogs. The card id travels in the fragment arguments. setScrollableContentView inflates the
 * layout and builds the presenter and its models, onStart attaches the presenter and asks it to
 * fetch the card, and onStop detaches it. The presenter answers through the public methods here:
 * showCustomerCardDetails stores the card in cardDetails and builds the header, metrics, payment
 * tiles, bonus list, option grid and menu, and every later dialog or click reads that field.
 * Dialog OK buttons send changes to the presenter, and its on...Updated callbacks write accepted
 * values back into the card snapshot and refresh the matching text.
 */
package by.solledex.core.wallet.cards.carddetails;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.TextView;

import by.solledex.core.BaseApp;
import by.solledex.core.NavigationMode;
import by.solledex.core.R;
import by.solledex.core.ScrollableBaseFrag;
import by.solledex.core.cards.CardFeaturesView;
import by.solledex.core.datastore.WallabyApi;
import by.solledex.core.desk_reporting.ReportProblemCardDetailFrag;
import by.solledex.core.other.Util;
import by.solledex.core.other.UtilsUi;
import by.solledex.core.reporting.ScreenReporter;
import by.solledex.core.searchcards.CardV4;
import by.solledex.core.tracker.Bonus;
import by.solledex.core.tracker.BonusModel;
import by.solledex.core.tracker.offers.BonusOffersFrag;
import by.solledex.core.ui.NonScrollableGridLayoutManager;
import by.solledex.core.ui.NonScrollableLinearLayoutManager;
import by.solledex.core.ui.SpacingItemDecoration;
import by.solledex.core.ui.SpacingItemDecorationRight;
import by.solledex.core.ui.WallabyNumberPicker;
import by.solledex.core.wallet.WalletFrag;
import by.solledex.core.wallet.banks.add.logins.BankLoginModel;
import by.solledex.core.wallet.banks.connect.ConnectBankFrag;
import by.solledex.core.wallet.cards.CustomRewardUnit;
import by.solledex.core.wallet.cards.CustomerCardDetails;
import by.solledex.core.wallet.cards.Metric;
import by.solledex.core.wallet.cards.Option;
import by.solledex.core.wallet.cards.RewardOption;
import by.solledex.core.wallet.cards.carddetails.reward_category_dialog.RewardCategoryDialogFrag;
import by.solledex.core.wallet.cards.carddetails.transactions.TransactionHistoryFrag;
import by.solledex.core.webview.StaticWebViewFrag;

import com.squareup.picasso.Picasso;

import it.sephiroth.android.library.tooltip.Tooltip;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also receives reward category picks from RewardCategoryDialogFrag, which is registered with this
 * fragment as its target in showRewardCategoryDialog.
 */
public class CustCardDetailsFrag extends ScrollableBaseFrag implements RewardCategoryDialogFrag.RewardCategoryCallback {
	private static final String TAG = CustCardDetailsFrag.class.getSimpleName();
	/**
	 * One shared mapper, used only to turn the current card into JSON for the problem-report
	 * screen.
	 */
	private static final CustomerCardDetails.Mapper CUSTOMER_CARD_DETAILS_MAPPER = new CustomerCardDetails.Mapper();

	private ImageView cardArt;
	private TextView cardName;
	private TextView cardBank;
	private TextView rewardsList;
	private Button connectBankButton;
	private ViewGroup bonusTrackerRegion;
	/**
	 * Created in setScrollableContentView and attached or detached in onStart and onStop, so
	 * presenter callbacks arrive only while the fragment is started.
	 */
	private CustCardDetailsPresenter presenter;
	/**
	 * Null until the presenter's first showCustomerCardDetails call. Menu handlers, dialogs and
	 * option clicks all read it, so none of them may run before that call.
	 */
	private CustomerCardDetails cardDetails;
	private View rootView;
	/**
	 * Remembered between openings of the reward type dialog. showRewardTypeDialog moves it to the
	 * unit matching the snapshot whenever one matches.
	 */
	private int selectedRewardUnitIndex = 0;
	/**
	 * Zero-based index into the 29-entry closing day list, so the stored day equals index + 1. It
	 * stays 0 (the 1st) when neither a statement nor a custom closing day is known.
	 */
	private int selectedClosingDayIndex;
	/**
	 * Zero-based like selectedClosingDayIndex. It is seeded from the custom due day each time the
	 * due day dialog opens.
	 */
	private int selectedDueDayIndex;







	/**
	 * Holds an actual day count, not a list position. The Don't Use Card dialog maps list
	 * positions 6 and 7 to 10 and 15 days and maps them back when it opens.
	 */
	int selectedMinsDaysClose = 0;

	/**
	 * The id is stored under "customer_card_id", which onStart reads back, so both places must use
	 * the same key.
	 */
	public static Fragment newInstance(long custCardId) {
		CustCardDetailsFrag instance = new CustCardDetailsFrag();
		Bundle bundle = new Bundle();
		bundle.putLong("customer_card_id", custCardId);
		instance.setArguments(bundle);
		return instance;
	}

	@Override
	public void setScrollableContentView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		// rootView is kept because the display methods look up their views through it long after
		// inflation.
		rootView = inflater.inflate(R.layout.frag_cust_card_details, parent);

		ScreenReporter.reportScreen("Wallet_Card_Details");

		setTitle(getString(R.string.card_details));
		setNavigationMode(NavigationMode.BACK);

		cardArt = (ImageView) rootView.findViewById(R.id.card_details_art);
		cardName = (TextView) rootView.findViewById(R.id.card_details_name);
		cardBank = (TextView) rootView.findViewById(R.id.card_details_bank);
		rewardsList = (TextView) rootView.findViewById(R.id.card_details_rewards);
		connectBankButton = (Button) rootView.findViewById(R.id.card_details_connect_bank);
		bonusTrackerRegion = (ViewGroup) rootView.findViewById(R.id.card_details_bonus_tracker_region);

		// The model chain is built fresh on each call. The bonus and bank login models are handed
		// to CustCardDetailsModel, and the presenter wraps that model.
		BonusModel bonusModel = new BonusModel(WallabyApi.getApi());
		BankLoginModel bankLoginModel = new BankLoginModel();
		CustCardDetailsModel model = new CustCardDetailsModel(WallabyApi.getApi(), bonusModel, bankLoginModel);
		presenter = new CustCardDetailsPresenter(model);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Attach comes before the fetch so the presenter has a view to deliver the result to. Each
		// start fetches again, which rebuilds the screen after returning from another screen.
		presenter.attach(this);
		presenter.fetchCardDetails(getArguments().getLong("customer_card_id"));
	}

	@Override
	public void onStop() {
		super.onStop();
		presenter.detach();
	}

	public void cardAddedFailure() {
	}

	/**
	 * Uses only the first card in the list, so the presenter must pass at least one element or
	 * get(0) throws.
	 */
	public void showCardFeatures(List<CardV4>cardsV4) {
		CardFeaturesView cardFeatures = (CardFeaturesView) rootView.findViewById(R.id.card_details_card_features);
		cardFeatures.setCardFeatures(cardsV4.get(0).getCardTypes(), getChildFragmentManager());
	}

	public void showCustomerCardDetails(CustomerCardDetailsAggregate aggregate) {

		// Store the card first. Every display helper below and every later click handler reads
		// this field instead of taking the card as a parameter.
		this.cardDetails = aggregate.getCustomerCardDetails();
		Picasso.with(getContext()).load(cardDetails.getImageUrl()).into(cardArt);
		cardName.setText(cardDetails.getOfferName());
		cardBank.setText(cardDetails.getProviderName());
		rewardsList.setText(cardDetails.getOfferDescription());
		List<CardOptionViewModel> cardOptionsList = new ArrayList<>();

		RecyclerView cardOptionsGrid = (RecyclerView) rootView.findViewById(R.id.card_options_grid);
		// A non-zero provider account id is treated as the card being connected to a bank. Only
		// connected cards get metrics, the utilization chart and the payment tiles; others get the
		// connect button instead.
		boolean cardLinked = cardDetails.getProviderAccountId() != 0;

		if(cardLinked) {
			rootView.findViewById(R.id.earned_and_missed_layout).setVisibility(View.VISIBLE);
			displayEarnedAndMissedMetrics();
			displaySpendingChart();
			displayHorizonatalPaymentInfo();
		} else {
			showConnectBankButton(cardDetails);
			rootView.findViewById(R.id.earned_and_missed_layout).setVisibility(View.GONE);
			rootView.findViewById(R.id.card_utilization_view).setVisibility(View.GONE);
			rootView.findViewById(R.id.details_payment_info_customizer).setVisibility(View.GONE);
		}

		// The option grid follows the order in which entries are added here. The first three are
		// conditional: categories only when reward options exist, value only for reward types
		// other than cash back and none, and reward type only when there is more than one unit to
		// choose from.
		if (cardDetails.getRewardOptions() != null && cardDetails.getRewardOptions().size() > 0)
			cardOptionsList.add(CardOptionViewModel.RewardCategory);

		CardV4.RewardType rewardType = cardDetails.getRewardType();
		if (rewardType != CardV4.RewardType.CASH_BACK && rewardType != CardV4.RewardType.NO_REWARDS )
			cardOptionsList.add(CardOptionViewModel.RewardValue);

		List<CustomRewardUnit> customRewardUnits = cardDetails.getCustomRewardUnits();
		if (customRewardUnits != null && customRewardUnits.size() > 1)
			cardOptionsList.add(CardOptionViewModel.RewardType);

		// Bonus offers appear for connected cards or for cards that have tiers. displayBonusOffers
		// can still hide the region when the bonus list is empty, while the grid entry stays.
		if(cardLinked || !cardDetails.getTiers().isEmpty()) {
			displayBonusOffers(aggregate.getBonuses());
			cardOptionsList.add(CardOptionViewModel.BonusOffers);
		} else {
			bonusTrackerRegion.setVisibility(View.GONE);
		}

		// These last entries are always listed. For unconnected cards, onCardOptionClick answers
		// their clicks with a tooltip instead of a dialog.
		cardOptionsList.add(CardOptionViewModel.MaxCreditUtilization);

		cardOptionsList.add(CardOptionViewModel.DontUseCard);
		cardOptionsList.add(CardOptionViewModel.AnniversaryDate);
		cardOptionsList.add(CardOptionViewModel.TransactionHistory);

		// Two columns, with the grid's own scrolling turned off by the layout manager so it sits
		// inside the outer scroll view.
		NonScrollableGridLayoutManager mgr = new NonScrollableGridLayoutManager(getContext(), 2);
		mgr.setOrientation(LinearLayoutManager.VERTICAL);
		cardOptionsGrid.setLayoutManager(mgr);
		cardOptionsGrid.addItemDecoration(new SpacingItemDecorationRight(getContext(), 1));
		cardOptionsGrid.setAdapter(new CardOptionsAdapter(getContext(), cardOptionsList, this));

		setMenu(R.menu.wallet_card_detail);

		setMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				if (item.getItemId() == R.id.wallet_report_problem_with_card) {
					ScreenReporter.reportScreen("Wallet_Card_Details_Report");
					try {
						// The card is serialized at click time, so the report carries any snapshot
						// changes made since the screen loaded. On a JSONException the error is
						// logged and no navigation happens.
						JSONObject jsonObject = CUSTOMER_CARD_DETAILS_MAPPER.toJson(cardDetails);
						getNavigator().navigateTo(ReportProblemCardDetailFrag.newInstance(jsonObject));
					}catch (JSONException e) {
						Log.e(TAG, Util.getStackTrace(e));
					}
				} else if (item.getItemId() == R.id.wallet_remove_card) {
					// Only sends the request. Leaving the screen happens later, in onCardRemoved,
					// once the presenter reports success.
					presenter.removeCard(cardDetails.getId());
				} else if (item.getItemId() == R.id.wallet_view_in_cardbase) {
					// The card id is appended directly to the base URL string from resources.
					String cardBaseLink = getString(R.string.url_cardbase) + cardDetails.getId();
					getNavigator().navigateTo(StaticWebViewFrag.newInstance(cardDetails.getOfferName(), cardBaseLink), true);
				}
				// Returning true marks every menu click as handled, including ids matched by none
				// of the branches.
				return true;
			}
		});
	}

	/**
	 * Runs only for cards that pass the linked-or-tiers check in showCustomerCardDetails. An empty
	 * list hides the whole region instead of showing an empty list.
	 */
	private void displayBonusOffers(List<Bonus> bonuses) {
		if (bonuses.isEmpty()) {
			bonusTrackerRegion.setVisibility(View.GONE);
		} else {
			bonusTrackerRegion.setVisibility(View.VISIBLE);
			RecyclerView bonusTrackerList = (RecyclerView) bonusTrackerRegion.findViewById(R.id.card_details_bonus_tracker_list);
			bonusTrackerList.setLayoutManager(new NonScrollableLinearLayoutManager(getContext()));
			bonusTrackerList.addItemDecoration(new SpacingItemDecoration(getContext(), 8));
			bonusTrackerList.setAdapter(new CustCardDetailsBonusAdapter(bonuses));
		}
	}

	private void displayHorizonatalPaymentInfo() {
		// Horizontal APR card
		final TextView aprText  = (TextView) rootView.findViewById(R.id.utilization_apr);
		// The snapshot interest rate wins over the user-entered custom APR. "!" is shown when both
		// are 0, and createAprDialog checks for that marker.
		if(cardDetails.getSnapshot().getInterestRate() != 0) {
			String formattedApr = UtilsUi.formatAsPercent(cardDetails.getSnapshot().getInterestRate());
			aprText.setText(formattedApr);
		} else if (cardDetails.getSnapshot().getCustomApr() != 0) {
			String formattedCustomApr = UtilsUi.formatAsPercent(cardDetails.getSnapshot().getCustomApr());
			aprText.setText(formattedCustomApr);
		} else {
			aprText.setText("!");
		}

		// The TextView is passed on so that confirming the dialog can update the displayed APR at
		// once.
		rootView.findViewById(R.id.utilization_apr_view).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ScreenReporter.reportScreen("Wallet_Card_Details_APR");
				createAprDialog(aprText);
			}
		});

		long paymentDueDate = cardDetails.getSnapshot().getPaymentDueDate();
		int customPaymentDueDate = cardDetails.getSnapshot().getCustomPaymentDueDay();
		TextView dueDateColTextView = (TextView) rootView.findViewById(R.id.utilization_payment_date);
		// A concrete due timestamp from the snapshot wins. Otherwise the custom day of month is
		// turned into its next occurrence, and "!" marks that neither is known.
		if (paymentDueDate != 0) {
			String formattedDueDate = UtilsUi.shortDateFormat.format(new Date(paymentDueDate));
			dueDateColTextView.setText(formattedDueDate);
		} else if (customPaymentDueDate != 0) {
			String nextPaymentDue = getNextAvailableDate(customPaymentDueDate);
			dueDateColTextView.setText(nextPaymentDue);
		} else {
			dueDateColTextView.setText("!");
		}


		rootView.findViewById(R.id.utilization_payment_date_view).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ScreenReporter.reportScreen("Wallet_Card_Details_Due_Date");
				createPaymentDueDayDialog();
			}
		});

		int statementEndDate = cardDetails.getSnapshot().getStatementEndDate();
		int customStatementEnd = cardDetails.getSnapshot().getCustomStatementEndDay();
		TextView closingDate = (TextView) rootView.findViewById(R.id.utilization_closing_date);
		// Besides setting the label, each branch seeds the closing dialog's preselection. For
		// example, statement end day 15 gives index 14, the fifteenth entry.
		if (statementEndDate != 0) {
			String nextClosingDate = getNextAvailableDate(statementEndDate);
			closingDate.setText(nextClosingDate);
			selectedClosingDayIndex = statementEndDate - 1;
		} else if (customStatementEnd != 0) {
			String nextClosingDate = getNextAvailableDate(customStatementEnd);
			closingDate.setText(nextClosingDate);
			selectedClosingDayIndex = customStatementEnd - 1;
		} else {
			closingDate.setText("!");
		}

		rootView.findViewById(R.id.utilization_closing_date_view).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ScreenReporter.reportScreen("Wallet_Card_Details_Closing_Date");
				createClosingDateDialog();
			}
		});

		// Made visible only after all three tiles are filled. showCustomerCardDetails hides the
		// region for unconnected cards.
		rootView.findViewById(R.id.details_payment_info_customizer).setVisibility(View.VISIBLE);
	}

	private void createClosingDateDialog() {
        // Offers days 1 to 29 only, so entry i holds day i + 1. Each label is the number, its
        // suffix from UtilsUi.getDateSuffix and the localized "of the month".
        String[] items = new String[29];
        for (int i = 1; i <= items.length; i++) {
            items[i - 1] = i + UtilsUi.getDateSuffix(i) + " " + getString(R.string.of_the_month);
        }

        AlertDialog alertDialog = new AlertDialog.Builder(getContext(), R.style.DialogTheme)
                .setTitle(R.string.closing_date)
                .setSingleChoiceItems(items, selectedClosingDayIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Picking a row only records the index. Nothing is sent until OK, and
                        // Cancel leaves the index as last picked for the next opening.
                        selectedClosingDayIndex = i;
                    }
                })
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Converts the zero-based index back into a day of month, e.g. index 14
                        // sends day 15. The label is refreshed later by
                        // onStatementClosingDayUpdated.
                        int newClosingDay = selectedClosingDayIndex + 1;
                        presenter.updateStatementClosingDay(
                                cardDetails.getProviderLoginId(),
                                cardDetails.getProviderAccountId(),
                                newClosingDay);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                })
                .create();

        alertDialog.show();
    }

	private void createPaymentDueDayDialog() {
		int dueDate = cardDetails.getSnapshot().getCustomPaymentDueDay();

		// Only a saved custom due day seeds the selection. With none, the index keeps whatever was
		// last picked, starting at 0 (the 1st).
		if(dueDate != 0) {
			selectedDueDayIndex = cardDetails.getSnapshot().getCustomPaymentDueDay() - 1;
		}

		String[] items = new String[29];
		for (int i = 1; i <= items.length; i++) {
			items[i - 1] = i + UtilsUi.getDateSuffix(i) + " " + getString(R.string.of_the_month);
		}

		AlertDialog alertDialog = new AlertDialog.Builder(getContext(), R.style.DialogTheme)
				.setTitle(R.string.payment_due)
				.setSingleChoiceItems(items, selectedDueDayIndex, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						selectedDueDayIndex = i;
					}
				})
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						// Same index-to-day conversion as the closing dialog.
						// onPaymentDueDayUpdated later stores the day and redraws the date.
						int newDueDate = selectedDueDayIndex + 1;
						presenter.updatePaymentDueDay(
								cardDetails.getProviderLoginId(),
								cardDetails.getProviderAccountId(),
								newDueDate);
					}
				})
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
					}
				})
				.create();

		alertDialog.show();
	}
	/**
	 * Returns the next date, today excluded, that falls on the given day of month. If today is the
	 * 20th, day 25 gives this month's 25th, while day 20 or day 15 gives next month's.
	 */
	private String getNextAvailableDate(int day) {
		Calendar calendar = Calendar.getInstance();
		int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
		if (day <= dayOfMonth) {
			// Calendar is lenient by default, so moving December forward rolls into January of the
			// next year.
			calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) + 1);
		}

		calendar.set(Calendar.DAY_OF_MONTH, day);
		return UtilsUi.shortDateFormat.format(calendar.getTime());
	}

	/**
	 * Shared by the APR tile's click listener. The dialog edits only the custom APR, even when the
	 * tile shows the snapshot interest rate.
	 */
	private void createAprDialog(TextView aprText) {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		final EditText aprEditText = (EditText) inflater.inflate(R.layout.dialog_apr_edit_text, null);
		int dialogPadding = getDialogPadding();
		// When the tile shows a value, the field is prefilled with the stored custom APR.
		// Otherwise only a hint is shown.
		if (!((TextView) rootView.findViewById(R.id.utilization_apr)).getText().equals("!")) {
			aprEditText.setText(String.valueOf(cardDetails.getSnapshot().getCustomApr()));
		} else {
			aprEditText.setHint(R.string.apr_hint);
		}
		// aprDialog is final so the TextWatcher below can reach its positive button.
		final AlertDialog aprDialog = new AlertDialog.Builder(getContext(), R.style.DialogTheme)
				.setTitle(R.string.apr)
				.setMessage(R.string.set_apr)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						double newApr = 0;
						try {
							// Text that does not parse is sent as 0 instead of closing the dialog
							// with an error.
							newApr = Double.valueOf(aprEditText.getText().toString());
						} catch (NumberFormatException ignored) {
						}
						presenter.changeCustomApr(
								cardDetails.getProviderLoginId(),
								cardDetails.getProviderAccountId(),
								newApr);
						// The tile is updated right away. onCustomAprUpdated sets it again if the
						// presenter confirms the change.
						aprText.setText(UtilsUi.formatAsPercent(newApr));
					}
				})
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
					}
				})
				.setView(aprEditText, dialogPadding, 0, dialogPadding, 0)
				.create();

		aprEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
				// Disables OK whenever the field becomes empty. The button starts enabled, since
				// the watcher fires only on changes, and getButton works here only because the
				// dialog is shown before any typing.
				aprDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(charSequence.length() != 0);
			}

			@Override
			public void afterTextChanged(Editable editable) {
			}
		});
		aprDialog.show();
	}

	/**
	 * Adds up the earned (type 2) and missed (type 3) values for interval type 3, then shows each
	 * total as a currency amount and as its share of the sum.
	 */
	private void displayEarnedAndMissedMetrics() {

		double totalEarn = 0;
		double totalMiss = 0;
		for (int index = 0; index < cardDetails.getMetrics().size(); index++) {
			Metric metric = cardDetails.getMetrics().get(index);
			if (metric.getType() == 1 &&
					metric.getIntervalType() == 3 &&
					metric.getTransactionCategoryId() > 0) {
				double value = metric.getValue();
			}

			// type 2 holds earned rewards, type 3 missed rewards
			if (metric.getType() == 2 &&
					metric.getIntervalType() == 3) {
				totalEarn = totalEarn + metric.getValue();
			}

			if (metric.getType() == 3 &&
					metric.getIntervalType() == 3) {
				totalMiss = totalMiss + metric.getValue();
			}
		}

		// For example, earned 30 and missed 10 give 75 and 25. The int cast below drops the
		// fraction, so the two bars may add up to less than 100.
		double rewardEarnPct = (totalEarn / (totalEarn + totalMiss)) * 100;
		double rewardMissPct = (totalMiss / (totalEarn + totalMiss)) * 100;

		((TextView) rootView.findViewById(R.id.reward_earned_value)).setText(UtilsUi.currencyFormat.format(totalEarn));
		((TextView) rootView.findViewById(R.id.reward_missed_value)).setText(UtilsUi.currencyFormat.format(totalMiss));

		((ProgressBar) rootView.findViewById(R.id.reward_earned_progress)).setProgress((int)rewardEarnPct);
		((ProgressBar) rootView.findViewById(R.id.reward_missed_progress)).setProgress((int)rewardMissPct);

		rootView.findViewById(R.id.earned_and_missed_layout).setVisibility(View.VISIBLE);
	}

	private void displaySpendingChart() {

		double utilizationBalance;
		if(cardDetails.getSnapshot().getCurrentBalance() == 0){
			utilizationBalance = 0;
		} else {
			// The stored balance is negated before display, so a snapshot balance of -500 shows as
			// 500.
			utilizationBalance = -cardDetails.getSnapshot().getCurrentBalance();
		}

		double utilizationTotalCreditValue;
		if(cardDetails.getSnapshot().getCreditLimit() == 0) {
			utilizationTotalCreditValue = 0;
		} else {
			utilizationTotalCreditValue = cardDetails.getSnapshot().getCreditLimit();
		}

		((TextView) rootView.findViewById(R.id.utilization_balance_value)).setText(UtilsUi.currencyFormat.format(utilizationBalance));
		((TextView) rootView.findViewById(R.id.utilization_total_credit_value)).setText(UtilsUi.currencyFormat.format(utilizationTotalCreditValue));

		// A zero limit forces 0% instead of dividing. Otherwise, balance 500 on limit 2000 gives
		// (500 / 2000) * 100 = 25, shown as "25%".
		int utilizationPercent = utilizationTotalCreditValue == 0 ? 0 : (int) ((utilizationBalance/utilizationTotalCreditValue) * 100);
		((ProgressBar) rootView.findViewById(R.id.utilization_balance_progress)).setProgress(utilizationPercent);
		((TextView) rootView.findViewById(R.id.utilization_balance_percent)).setText(utilizationPercent + "%");
		rootView.findViewById(R.id.card_utilization_view).setVisibility(View.VISIBLE);
	}

	/**
	 * The parameter shadows the field with the same card. The click listener captures it and asks
	 * the presenter for a bank login, and the presenter then calls connectToBank or
	 * bankUnsupported.
	 */
	private void showConnectBankButton(final CustomerCardDetails cardDetails) {
		rootView.findViewById(R.id.card_details_connect_bank).setVisibility(View.VISIBLE);
		rootView.findViewById(R.id.card_details_security_message).setVisibility(View.VISIBLE);
		connectBankButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				presenter.getBankLogin(cardDetails);
			}
		});
	}

	/**
	 * Presenter callback with the login id it resolved. The bank id comes from the stored card.
	 */
	public void connectToBank(String bankLoginId) {
		ScreenReporter.reportScreen("Add_Card_Connect_Bank");
		getNavigator().navigateTo(ConnectBankFrag.newInstance(cardDetails.getBankId(), bankLoginId, false), true);
	}

	public void bankUnsupported() {
		new AlertDialog.Builder(getActivity(), R.style.DialogTheme)
				.setTitle(R.string.no_bank_title)
				.setMessage(R.string.no_bank_message)
				.setPositiveButton(android.R.string.ok, null)
				.show();
	}

	/**
	 * Called by CardOptionsAdapter for grid taps. The last four options need a connected card;
	 * without one, the tapped view gets a tooltip with that option's text.
	 */
	public void onCardOptionClick(CardOptionViewModel cardOption, View v) {
		boolean cardLinked = cardDetails.getProviderAccountId() != 0;

		switch (cardOption) {
			case RewardType:
				showRewardTypeDialog();
				break;
			case RewardValue:
				// The presenter fetches the values and answers through
				// showChangeRewardValueDialog.
				presenter.fetchRewardValues(cardDetails);
				break;
			case RewardCategory:
				showRewardCategoryDialog(cardDetails);
				break;
			case BonusOffers:
				getNavigator().navigateTo(BonusOffersFrag.newInstance(cardDetails), true);
				break;
			case MaxCreditUtilization:
				if (cardLinked) {
					showMaxCreditUtilization();
				} else {
					showToolTip(getContext(), v, cardOption.toolTipText);
				}
				break;
			case DontUseCard:
				if (cardLinked) {
					showDontUseCard();
				} else {
					showToolTip(getContext(), v, cardOption.toolTipText);
				}
				break;
			case AnniversaryDate:
				if (cardLinked) {
					showAnniversaryDate();
				} else {
					showToolTip(getContext(), v, cardOption.toolTipText);
				}
				break;
			case TransactionHistory:
				if (cardLinked) {
					getNavigator().navigateTo(TransactionHistoryFrag.newInstance(cardDetails), true);
				} else {
					showToolTip(getContext(), v, cardOption.toolTipText);
				}
				break;
		}
	}

	private void showRewardCategoryDialog(CustomerCardDetails cardDetails) {
		RewardCategoryDialogFrag rewardCategoryFrag = RewardCategoryDialogFrag.newInstance(cardDetails);
		// Setting this fragment as the target is how the dialog delivers onRewardCategoryChanged
		// back here.
		rewardCategoryFrag.setTargetFragment(this, 0);
		rewardCategoryFrag.show(getFragmentManager(), null);
	}

	private void showAnniversaryDate() {
		Calendar date = Calendar.getInstance();
		long timeInMillis = cardDetails.getSnapshot().getAccountOpenDate();
		// With no stored open date, the picker starts on today.
		if (timeInMillis == 0)
			timeInMillis = new Date().getTime();
		date.setTimeInMillis(timeInMillis);
		int year = date.get(Calendar.YEAR);
		int month = date.get(Calendar.MONTH);
		int day = date.get(Calendar.DAY_OF_MONTH);

		final DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(),
				R.style.DatePickerTheme, null, year, month, day);
		final DatePicker datePicker = datePickerDialog.getDatePicker();
		// Dates after today cannot be picked.
		datePicker.setMaxDate(new Date().getTime());
		// The positive button is replaced with a custom listener, and the date is read straight
		// from the picker.
		datePickerDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(android.R.string.ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						// The new Calendar keeps the current time of day, and only year, month and
						// day come from the picker.
						Calendar newDate = Calendar.getInstance();
						newDate.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
						presenter.updateAnniversaryDate(
								cardDetails.getProviderLoginId(),
								cardDetails.getProviderAccountId(),
								newDate.getTimeInMillis());
					}
				});

		datePickerDialog.show();
	}

	private void showMaxCreditUtilization() {
		ScreenReporter.reportScreen("Wallet_Card_Details_Max_Credit_Utilization");
		double percentage = cardDetails.getSnapshot().getMaxUtilizationPct();
		String[] values = new String[]{"10%", "20%", "30%", "40%", "50%", "60%", "70%", "80%", "90%", "100%"};

		final NumberPicker numberPicker = new WallabyNumberPicker(getContext(), null);
		numberPicker.setBackground(null);
		numberPicker.setMinValue(1);
		numberPicker.setMaxValue(10);
		numberPicker.setDisplayedValues(values);
		// The stored value is a fraction, so 0.3 becomes picker value 3, shown as "30%". The
		// picker range is 1 to 10.
		numberPicker.setValue((int) (10 * percentage));

		int dialogPadding = getDialogPadding();

		new AlertDialog.Builder(getContext(), R.style.DialogTheme)
				.setTitle(R.string.max_credit_title)
				.setMessage(R.string.max_credit_message)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						// Turns the picker value back into a fraction, e.g. 7 becomes 0.7.
						double newPercentage = numberPicker.getValue() / 10.0;
						presenter.changeMaxCreditUtilization(
								cardDetails.getProviderLoginId(),
								cardDetails.getProviderAccountId(),
								newPercentage);
					}
				})
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
					}
				}).setView(numberPicker, dialogPadding, 0, dialogPadding, 0)
				.create()
				.show();
	}

	/**
	 * Reads the theme's dialogPreferredPadding in pixels, defaulting to 0 when it cannot be
	 * resolved. It is used as the left and right padding of custom dialog views.
	 */
	private int getDialogPadding() {
		TypedValue typedValue = new TypedValue();
		int[] attribute = new int[]{android.R.attr.dialogPreferredPadding};
		TypedArray array = getActivity().obtainStyledAttributes(typedValue.data, attribute);
		int dialogPadding = array.getDimensionPixelSize(0, 0);
		// A TypedArray must be recycled after use.
		array.recycle();
		return dialogPadding;
	}

	private void showDontUseCard() {
		ScreenReporter.reportScreen("Wallet_Card_Details_Dont_Use_Card");
		final String[] items = getResources().getStringArray(R.array.dont_use_card);

		// A stored positive value overrides the last selection. Otherwise the field keeps its
		// earlier value, starting at 0.
		if(cardDetails.getSnapshot().getMinDaysFromClose() > 0) {
			selectedMinsDaysClose = cardDetails.getSnapshot().getMinDaysFromClose();
		}
		int position = selectedMinsDaysClose;
		// Days map to list positions one to one up to 5. Positions 6 and 7 stand for 10 and 15
		// days, so a stored 15 preselects position 7.
		if (position == 10) {
			position = 6;
		}
		if (position == 15) {
			position = 7;
		}

		AlertDialog alertDialog = new AlertDialog.Builder(getContext(), R.style.DialogTheme)
				.setTitle(R.string.dont_use_card)
				.setSingleChoiceItems(items, position, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						// The reverse mapping: position 6 is stored as 10 days and position 7 as
						// 15, and other positions are stored as their own number.
						selectedMinsDaysClose = i ;
						if (i==6) {
							selectedMinsDaysClose = 10;
						}
						if (i==7) {
							selectedMinsDaysClose = 15;
						}
					}
				})
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						presenter.updateMinDaysFromClose(
								cardDetails.getProviderLoginId(),
								cardDetails.getProviderAccountId(),
								selectedMinsDaysClose);
					}
				})
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
					}
				})
				.create();

		alertDialog.show();
	}

	private void showRewardTypeDialog() {
		final List<CustomRewardUnit> customRewardUnits = cardDetails.getCustomRewardUnits();
		// Exits early with the same rule showCustomerCardDetails uses to list this option, so a
		// lone unit never gets a dialog.
		if (customRewardUnits == null || customRewardUnits.size() <= 1) {
			return;
		}

		// Builds the names in list order and preselects the unit whose id matches the snapshot's
		// custom unit id. Without a match, the earlier index stays selected.
		String[] rewardUnitNames = new String[customRewardUnits.size()];
		for (int i = 0; i < customRewardUnits.size(); i++) {
			rewardUnitNames[i] = customRewardUnits.get(i).getName();
			if (customRewardUnits.get(i).getRewardUnitId() == cardDetails.getSnapshot().getCustomRewardUnitId()) {
				selectedRewardUnitIndex = i;
			}
		}

		AlertDialog alertDialog = new AlertDialog.Builder(getContext(), R.style.DialogTheme)
				.setTitle(R.string.reward_type)
				.setSingleChoiceItems(rewardUnitNames, selectedRewardUnitIndex, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						selectedRewardUnitIndex = i;

					}
				})
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						cardDetails.getSnapshot().updateCustomRewardUnitId(selectedRewardUnitIndex);
						// Sends the chosen CustomRewardUnit itself, looked up by the selected
						// index.
						presenter.updateSelectedRewardUnit(cardDetails.getId(),
								customRewardUnits.get(selectedRewardUnitIndex));
					}
				})
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
					}
				})
				.create();

		alertDialog.show();
	}

	@SuppressLint("DefaultLocale")
	public void showChangeRewardValueDialog(List<JSONObject> response) {
		double defaultUnitValue = 0;
		// -1 marks that no override is set, and the dialog then falls back to the default value.
		double overrideUnitValue = -1;

		String name = "";
		int rewardUnitId = 0;
		try {
			JSONObject jsonObject = new JSONObject(String.valueOf(response.get(0)));
			rewardUnitId = jsonObject.optInt("rewardUnitId");
			name = jsonObject.optString("name");
			defaultUnitValue = jsonObject.optDouble("defaultUnitValue");
			if(!jsonObject.isNull("overrideUnitValue")) {
				overrideUnitValue = jsonObject.optDouble("overrideUnitValue");
			}
		} catch (JSONException e) {
			if (BaseApp.getInstance().isDebugMode()) {
				Log.e(TAG, Util.getStackTrace(e));
			}
		}

		View numberSelector = LayoutInflater.from(getContext()).inflate(R.layout.number_selector, null);

		final NumberPicker firstPicker = (NumberPicker) numberSelector.findViewById(R.id.first_picker);
		final NumberPicker secondPicker = (NumberPicker) numberSelector.findViewById(R.id.second_picker);
		final NumberPicker thirdPicker = (NumberPicker) numberSelector.findViewById(R.id.third_picker);
		final NumberPicker fourthPicker = (NumberPicker) numberSelector.findViewById(R.id.fourth_picker);

		final int finalRewardUnitId = rewardUnitId;
		// "%.4f" gives a string such as "0.0125". Characters 2 to 5 are the four digits after the
		// separator, and the four pickers show one each. This assumes a single digit before the
		// separator, as for values below 1.
		final String formattedDefaultValue = String.format("%.4f", defaultUnitValue);
		String formattedOverrideValue = String.format("%.4f", overrideUnitValue);
		if(overrideUnitValue == -1) {
			formattedOverrideValue = formattedDefaultValue;
		}

		firstPicker.setValue(Character.getNumericValue(formattedOverrideValue.charAt(2)));
		secondPicker.setValue(Character.getNumericValue(formattedOverrideValue.charAt(3)));
		thirdPicker.setValue(Character.getNumericValue(formattedOverrideValue.charAt(4)));
		fourthPicker.setValue(Character.getNumericValue(formattedOverrideValue.charAt(5)));

		numberSelector.findViewById(R.id.reset).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Reset puts the pickers back to the default value's digits. It changes nothing
				// until OK is pressed.
				firstPicker.setValue(Character.getNumericValue(formattedDefaultValue.charAt(2)));
				secondPicker.setValue(Character.getNumericValue(formattedDefaultValue.charAt(3)));
				thirdPicker.setValue(Character.getNumericValue(formattedDefaultValue.charAt(4)));
				fourthPicker.setValue(Character.getNumericValue(formattedDefaultValue.charAt(5)));
			}
		});

		String reward = name;
		String messagePt1 = getString(R.string.reward_value_message_pt_1);
		String messagePt2 = getString(R.string.reward_value_message_pt_2);
		// The message shows the default value to four places after the unit name, whatever
		// override is set.
		String message = messagePt1 + " " + reward + " " + messagePt2 + formattedDefaultValue;

		new AlertDialog.Builder(getContext(), R.style.DialogTheme)
				.setTitle(R.string.reward_value)
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						// Rebuilds the value from the four digits, e.g. pickers 0, 1, 2, 5 give
						// 0.0125.
						double newValue = Double.valueOf("0." + firstPicker.getValue() + secondPicker.getValue() +
								thirdPicker.getValue() + fourthPicker.getValue());
						presenter.updateSelectedRewardValue(cardDetails, finalRewardUnitId, newValue);
					}
				})
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
					}
				})
				.setView(numberSelector)
				.create()
				.show();
	}

	/**
	 * Shows a tooltip above the view with an arrow and an overlay. It closes on a touch inside or
	 * outside or after 3000 ms, with 800 ms activation and 300 ms show delays.
	 */
	public void showToolTip(Context context, View view, String tipText) {
		Tooltip.Builder builder = new Tooltip.Builder(101)
				.anchor(view, Tooltip.Gravity.TOP)
				.closePolicy(new Tooltip.ClosePolicy()
						.insidePolicy(true, false)
						.outsidePolicy(true, false), 3000)
				.activateDelay(800)
				.showDelay(300)
				.text(tipText)
				.maxWidth(500)
				.withArrow(true)
				.withOverlay(true)
				.withStyleId(R.style.ToolTipCustomStyle);
		Tooltip.make(context,builder.build()).show();
	}

	/**
	 * The presenter callbacks below update the in-memory snapshot so that dialogs opened later are
	 * seeded with the saved values.
	 */
	public void onMaxCreditUtilizationChanged(double newPercentage) {
		cardDetails.getSnapshot().setMaxUtilizationPct(newPercentage);
	}

	public void onMinDaysFromCloseUpdated(int minDaysFromClose) {
		cardDetails.getSnapshot().setMinDaysFromClose(minDaysFromClose);
	}

	public void onAnniversaryDateUpdated(long newDate) {
		cardDetails.getSnapshot().setAccountOpenDate(newDate);
	}

	/**
	 * Sets the displayed APR to the confirmed custom value even when the snapshot also holds an
	 * interest rate.
	 */
	public void onCustomAprUpdated(Double newApr) {
		String formattedApr = UtilsUi.formatAsPercent(newApr);
		((TextView) rootView.findViewById(R.id.utilization_apr)).setText(formattedApr);
		cardDetails.getSnapshot().setCustomApr(newApr);
	}

	public void onPaymentDueDayUpdated(int newDueDay) {
		cardDetails.getSnapshot().setCustomPaymentDueDay(newDueDay);
		TextView dueDateColTextView = (TextView) rootView.findViewById(R.id.utilization_payment_date);
		dueDateColTextView.setText(getNextAvailableDate(newDueDay));
	}

	public void onStatementClosingDayUpdated(Integer newDay) {
		cardDetails.getSnapshot().setCustomStatementEndDay(newDay);
		TextView closingDayColTextView = (TextView) rootView.findViewById(R.id.utilization_closing_date);
		closingDayColTextView.setText(getNextAvailableDate(newDay));
	}

	@Override
	public void onRewardCategoryChanged(List<Option> selectedCategoryRewardOptions) {
		for (int i = 0; i < cardDetails.getRewardOptions().size(); i++) {
			RewardOption modelRewardOption = cardDetails.getRewardOptions().get(i);
			for (int j = 0; j < modelRewardOption.getOptions().size(); j++) {
				Option modelSubOption = modelRewardOption.getOptions().get(j);
				// clear the status, then set it again for the selected options
				modelSubOption.setStatus(0);
				for (int k = 0; k < selectedCategoryRewardOptions.size(); k++) {
					Option selectedSubOption = selectedCategoryRewardOptions.get(k);
					if (modelSubOption.getCcOfferRewardOptionId() == selectedSubOption.getCcOfferRewardOptionId()) {
						modelSubOption.setStatus(1);
					}
				}
			}
		}
	}

	/**
	 * Returns to the wallet screen once the presenter confirms the removal started from the menu.
	 */
	public void onCardRemoved() {
		getNavigator().goBackTo(WalletFrag.class);
	}
}
