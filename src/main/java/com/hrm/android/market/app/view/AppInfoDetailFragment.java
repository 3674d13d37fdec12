package com.hrm.android.market.app.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.hrm.android.market.R;
import com.hrm.android.market.app.AppDetailsDto;
import com.hrm.android.market.core.utility.ViewUtils;
import com.hrm.android.market.core.view.ManagerActivity;
import com.hrm.android.market.main.view.ShamadActivity;

/**
 * Shows the version, size, download-count bucket and Shamad badge of one app. The data must be set
 * through setAppData before the view is created, because bindAppInfo reads it only once, in
 * onCreateView.
 */
public class AppInfoDetailFragment extends Fragment {


	private AppDetailsDto appData;
	private View rootView;
	/**
	 * Set in onAttach and cleared in onDetach, so it is null whenever the fragment is not
	 * attached.
	 */
	private ManagerActivity activity;
    /**
     * Built once per view creation and reused by the badge click listener, so each click adds the
     * same extra to the same Intent.
     */
    Intent shamadIntent;

    public AppDetailsDto getAppData() {
		return appData;
	}

	/**
	 * Has to be called before onCreateView; a later call does not refresh views that are already
	 * bound.
	 */
	public void setAppData(AppDetailsDto appData) {
		this.appData = appData;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		Log.d("MML > AppInfoDetailFragment", "onCreateView");
		rootView = inflater.inflate(R.layout.app_info_detail_fragment, container,
				false);
        // Created before bindAppInfo, because the click listener installed there reads this field.
        shamadIntent = new Intent(getActivity(), ShamadActivity.class);
		bindAppInfo();
		return rootView;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException if the host activity is not a ManagerActivity.
		this.activity=(ManagerActivity) activity;
	}
	

	@Override
	public void onDetach() {
		super.onDetach();
		activity=null;
	}	
	
	
	@Override
	public void onDestroyView() {
		
		Log.d("MML > AppInfoDetailFragment", "onDestroyView");
		// rootView stays null when onCreateView never ran, so the release step is skipped in that
		// case.
		if(rootView!=null){
			ViewUtils.releaseResourse(rootView);
		}
		clearData();
		super.onDestroyView();
	}
	
	private void clearData() {
	}

	/**
	 * Fills the detail views from appData. When appData is null, every view keeps its layout
	 * default and the badge row's visibility is left untouched.
	 */
	private void bindAppInfo() {
		TextView txt_version = (TextView) rootView.findViewById(R.id.AppVersionValue);
		TextView txt_size = (TextView) rootView.findViewById(R.id.AppSizeValue);
		TextView txt_downloadsCount = (TextView) rootView.findViewById(R.id.AppDownloadValue);
        // Declared final because the anonymous click listener below captures it.
        final RelativeLayout rel_shamad = (RelativeLayout) rootView.findViewById(R.id.rel_shamad);
        ImageView img_app_shamad = (ImageView) rootView.findViewById(R.id.img_app_shamad);

		if (appData != null) {
			/** Setting version **/
			String version = appData.getApp().getVersion();
			// A null version leaves the layout's default text in place instead of showing an empty
			// field.
			if (version != null)
				txt_version.setText(version);

			/** Setting app size **/
			if (appData.getApp().getSize() == 0){
				// A size of exactly zero is treated as unknown rather than shown as a
				// zero-megabyte size.
				txt_size.setText("نامعلوم");
			}
			else{
				// The size number goes on the first line and the unit string on the second. For
				// example, 12 gives "12" followed by a newline and the mega string.
				txt_size.setText(appData.getApp().getSize()+"\n"+getResources().getString(R.string.mega));
			}


			/** app Shamad **/
            final String shamadCode = appData.getApp().getShamad();
			// isEmpty is true for both null and "", so either value hides the badge row.
			if (!TextUtils.isEmpty(shamadCode)){

                rel_shamad.setVisibility(View.VISIBLE);
                // Glide.with(this) ties the image request to this fragment's lifecycle, so the
                // load is cancelled when the fragment stops.
                Glide.with(this).load("http://logo.saramad.ir/logo.aspx?CodeShamad=" + shamadCode).into(img_app_shamad);
                rel_shamad.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // putExtra replaces any earlier value under the same key, so repeated
                        // clicks keep a single URL.
                        shamadIntent.putExtra("shamad_url","http://logo.saramad.ir/verify.aspx?CodeShamad=" + shamadCode);
                        startActivity(shamadIntent);
                    }
                });
            } else {
                rel_shamad.setVisibility(View.GONE);
            }


			/** app downloads count **/
			long downloadsCount = appData.getApp().getDownloadsCount();
			// A server count of exactly zero falls back to the local count. Any nonzero value,
			// including a negative one, is kept as it is.
			if(downloadsCount == 0){
				downloadsCount = appData.getApp().getDownloadsLocal();
			}

			// lower than a thousand
				// lower than 100
			if(downloadsCount>=0 && downloadsCount<1000){
			// The buckets below 1000 are hundreds with an upper bound that is inclusive. For
			// example, 100 shows "less than 100", 101 shows "more than 100", and 250 shows "more
			// than 200".
			if (downloadsCount <=100){
				txt_downloadsCount.setText(getResources().getString(R.string.lessThan) + "\n" + "100");

			} else
				// bigger than 100 and lower than 200
			if (downloadsCount > 100 && downloadsCount <= 200){
				txt_downloadsCount.setText(getResources().getString(R.string.moreThan) + "\n" + "100");

			}
				// bigger than 200 and lower than 300
			else
			if (downloadsCount > 200 && downloadsCount <= 300){
				txt_downloadsCount.setText(getResources().getString(R.string.moreThan) + "\n" + "200");
			}

				// bigger than 300 and lower than 400
			else
			if (downloadsCount > 300 && downloadsCount <= 400){
				txt_downloadsCount.setText(getResources().getString(R.string.moreThan) + "\n" + "300");
			}

				// bigger than 400 and lower than 500
			else
			if (downloadsCount > 400 && downloadsCount <= 500){
				txt_downloadsCount.setText(getResources().getString(R.string.moreThan) + "\n" + "400");
			}

				// bigger than 500 and lower than 600
			else
			if (downloadsCount > 500 && downloadsCount <= 600){
				txt_downloadsCount.setText(getResources().getString(R.string.moreThan) + "\n" + "500");
			}

				// bigger than 600 and lower than 700
			else
			if (downloadsCount > 600 && downloadsCount <= 700){
				txt_downloadsCount.setText(getResources().getString(R.string.moreThan) + "\n" + "600");
			}

				// bigger than 700 and lower than 800
			else
			if (downloadsCount > 700 && downloadsCount <= 800){
				txt_downloadsCount.setText(getResources().getString(R.string.moreThan) + "\n" + "700");
			}

				// bigger than 800 and lower than 900
			else
			if (downloadsCount > 800 && downloadsCount <= 900) {
				txt_downloadsCount.setText(getResources().getString(R.string.moreThan) + "\n" + "800");
			}

				// bigger than 900 and lower than 1000
			else
			if (downloadsCount > 900 && downloadsCount < 1000){
				txt_downloadsCount.setText(getResources().getString(R.string.moreThan) + "\n" + "900");
				// This return only ends the method early, and only for counts from 901 to 999. No
				// other bucket returns, but nothing after the chain produces visible output, so
				// the result on screen is the same.
				return;
			}

    }

		else{


			// bigger than a thousand and lower than 5 thousands
			if(downloadsCount>=1000 && downloadsCount<5000){


				// bigger than 4 thousand and lower than 5 thousands
				if (downloadsCount >= 4000){
					// From 1000 up, each range splits into sub-buckets by its leading digit, with
					// a lower bound that is inclusive. For example, 4200 falls in ">= 4000" and
					// shows "more than 4 thousand".
					txt_downloadsCount.setText(getResources().getString(R.string.moreThan) + " 4 \n" + getResources().getString(R.string.hezar));
				} else
					// bigger than 3 thousand and lower than 4 thousands
					if (downloadsCount >= 3000 && downloadsCount < 4000){
						txt_downloadsCount.setText(getResources().getString(R.string.moreThan) + " 3 \n" + getResources().getString(R.string.hezar));


					}
					// bigger than 2 thousand and lower than 3 thousands
					else
						if (downloadsCount < 3000 && downloadsCount >= 2000){
							txt_downloadsCount.setText(getResources().getString(R.string.moreThan) + " 2 \n" + getResources().getString(R.string.hezar));
                        }

					// bigger than 1 thousand and lower than 2 thousands
					else
						if (downloadsCount >= 1000 && downloadsCount < 2000){
							txt_downloadsCount.setText(getResources().getString(R.string.moreThan) + " 1 \n" + getResources().getString(R.string.hezar));

				}
			}


			// bigger than 5 thousand and lower than 10 thousand
			else
				if (downloadsCount >= 5000 && downloadsCount < 10000){

					// bigger than 9 thousand and lower than 10 thousands
					if (downloadsCount >= 9000){
						txt_downloadsCount.setText(getResources().getString(R.string.moreThan) + " 9 \n" + getResources().getString(R.string.hezar));
					} else
						// bigger than 8 thousand and lower than 9 thousands
						if (downloadsCount >= 8000 && downloadsCount < 9000){
							txt_downloadsCount.setText(getResources().getString(R.string.moreThan) + " 8 \n" + getResources().getString(R.string.hezar));

						}
						// bigger than 7 thousand and lower than 8 thousands
						else
							if (downloadsCount >= 7000 && downloadsCount < 8000){
								txt_downloadsCount.setText(getResources().getString(R.string.moreThan) + " 7 \n" + getResources().getString(R.string.hezar));

							}

						// bigger than 5 thousand and lower than 7 thousands
						else
							if (downloadsCount >= 5000 && downloadsCount < 7000){
								// The 5000 to 6999 range shares one label, "more than 5 thousand",
								// so 6500 also shows 5.
								txt_downloadsCount.setText(getResources().getString(R.string.moreThan) + " " + 5 + " \n" + getResources().getString(R.string.hezar));
					}
				}


			// bigger than 10 thousand and lower than 50 thousand
			else
				if (downloadsCount >= 10000 && downloadsCount < 50000){
					// bigger than 40 thousand and lower than 50 thousands
					if (downloadsCount >= 40000){
						txt_downloadsCount.setText(getResources().getString(R.string.moreThan) + " 40 \n" + getResources().getString(R.string.hezar));
					} else
						// bigger than 30 thousand and lower than 40 thousands
						if (downloadsCount >= 30000 && downloadsCount < 40000){
							txt_downloadsCount.setText(getResources().getString(R.string.moreThan) + " 30 \n" + getResources().getString(R.string.hezar));

						}
						// bigger than 20 thousand and lower than 30 thousands
						else
							if (downloadsCount >= 20000 && downloadsCount < 30000){
								txt_downloadsCount.setText(getResources().getString(R.string.moreThan) + " 20 \n" + getResources().getString(R.string.hezar));

							}

							// bigger than 10 thousand and lower than 20 thousands
							else
								if (downloadsCount >= 10000 && downloadsCount < 20000){
									txt_downloadsCount.setText(getResources().getString(R.string.moreThan) + " 10 \n" + getResources().getString(R.string.hezar));
								}
				}


			// bigger than 50 hezar and lower than 100 hezar
			else
				if (downloadsCount >= 50000 && downloadsCount < 100000){
					// bigger than 90 hezar and lower than 100 hezar
					if (downloadsCount >= 90000){
						txt_downloadsCount.setText(getResources().getString(R.string.moreThan) + " 90 \n" + getResources().getString(R.string.hezar));
					} else
						// bigger than 80 hezar and lower than 90 hezar
						if (downloadsCount >= 80000 && downloadsCount < 90000){
							txt_downloadsCount.setText(getResources().getString(R.string.moreThan) + " 80 \n" + getResources().getString(R.string.hezar));

						}
						// bigger than 70 hezar and lower than 80 hezar
						else
							if (downloadsCount >= 70000 && downloadsCount < 80000){
								txt_downloadsCount.setText(getResources().getString(R.string.moreThan) + " 70 \n" + getResources().getString(R.string.hezar));
							}

							// bigger than 50 hezar and lower than 70 hezar
							else
								if (downloadsCount >= 50000 && downloadsCount < 70000){
									txt_downloadsCount.setText(getResources().getString(R.string.moreThan) + " 50 \n" + getResources().getString(R.string.hezar));
								}
				}

			// bigger than 1 hundred thousand and lower than 5 hundred thousands
			else
				if (downloadsCount >= 100000 && downloadsCount < 500000){
					// bigger than 4 hundred thousand and lower than 5 hundred thousands
					if (downloadsCount >= 400000){
						// Counts from 100000 to 999999 are still shown in thousands. For example,
						// 450000 shows "more than 400" followed by the thousand unit.
						txt_downloadsCount.setText(getResources().getString(R.string.moreThan) + " 400 \n" + getResources().getString(R.string.hezar));
					} else
						// bigger than 3 hundred thousand and lower than 4 hundred thousands
						if (downloadsCount >= 300000 && downloadsCount < 400000){
							txt_downloadsCount.setText(getResources().getString(R.string.moreThan) + " 300 \n" + getResources().getString(R.string.hezar));

						}
						// bigger than 2 hundred thousand and lower than 3 hundred thousands
						else
							if (downloadsCount >= 200000 && downloadsCount < 300000){
								txt_downloadsCount.setText(getResources().getString(R.string.moreThan) + " 200 \n" + getResources().getString(R.string.hezar));

							}

							// bigger than 1 hundred thousand and lower than 2 hundred thousands
							else
								if (downloadsCount >= 100000 && downloadsCount < 200000){
									txt_downloadsCount.setText(getResources().getString(R.string.moreThan) + " 100 \n" + getResources().getString(R.string.hezar));
								}
				}


			// bigger than 5 hundred thousand and lower than 1 million
			else
				if (downloadsCount >= 500000 && downloadsCount < 1000000){
					// bigger than 9 hundred thousand and lower than 1 million
					if (downloadsCount >= 900000){
						txt_downloadsCount.setText(getResources().getString(R.string.moreThan) + " 900 \n" + getResources().getString(R.string.hezar));
					} else
						// bigger than 8 hundred thousand and lower than 9 hundred thousands
						if (downloadsCount >= 800000 && downloadsCount < 900000){
							txt_downloadsCount.setText(getResources().getString(R.string.moreThan) + " 800 \n" + getResources().getString(R.string.hezar));

						}
						// bigger than 7 hundred thousand and lower than 8 hundred thousands
						else
							if (downloadsCount >= 700000 && downloadsCount < 800000){
								txt_downloadsCount.setText(getResources().getString(R.string.moreThan) + " 700 \n" + getResources().getString(R.string.hezar));
							}

							// bigger than 5 hundred thousand and lower than 7 hundred thousands
							else
								if (downloadsCount >= 500000 && downloadsCount < 700000){
									txt_downloadsCount.setText(getResources().getString(R.string.moreThan) + " 500 \n" + getResources().getString(R.string.hezar));
						}
				}



			// bigger than 1 million and lower than 5 million
			else
				if (downloadsCount >= 1000000 && downloadsCount < 5000000){
					// bigger than 4 million and lower than 5 million
					if (downloadsCount >= 4000000){
						// From one million up, the unit changes to the million string. For
						// example, 2500000 shows "more than 2 million".
						txt_downloadsCount.setText(getResources().getString(R.string.moreThan) + " 4 \n" + getResources().getString(R.string.million));
					} else
						// bigger than 3 million and lower than 4 million
						if (downloadsCount >= 3000000 && downloadsCount < 4000000){
							txt_downloadsCount.setText(getResources().getString(R.string.moreThan) + " 3 \n" + getResources().getString(R.string.million));

						}
						// bigger than 2 million and lower than 3 million
						else
							if (downloadsCount < 3000000 && downloadsCount >= 2000000){
								txt_downloadsCount.setText(getResources().getString(R.string.moreThan) + " 2 \n" + getResources().getString(R.string.million));

							}

							// bigger than 1 million and lower than 2 millions
							else
								if (downloadsCount >= 1000000 && downloadsCount < 2000000){
									txt_downloadsCount.setText(getResources().getString(R.string.moreThan) + " 1 \n" + getResources().getString(R.string.million));
								}
				}


			// bigger than 5 million and lower than 10 million
			else
				if (downloadsCount >= 5000000 && downloadsCount < 10000000){
					// bigger than 9 million and lower than 10 million
					if (downloadsCount >= 9000000){
						txt_downloadsCount.setText(getResources().getString(R.string.moreThan) + " 9 \n" + getResources().getString(R.string.million));
					} else
						// bigger than 7 million and lower than 9 million
						if (downloadsCount >= 7000000 && downloadsCount < 9000000){
							// 7 and 8 million share a bucket here, so 8500000 shows "more than 7
							// million".
							txt_downloadsCount.setText(getResources().getString(R.string.moreThan) + " 7 \n" + getResources().getString(R.string.million));

						}
						// lower than 7 million but bigger than 6 million
						else
							if (downloadsCount < 7000000 && downloadsCount >= 6000000){
								txt_downloadsCount.setText(getResources().getString(R.string.moreThan) + " 6 \n" + getResources().getString(R.string.million));

							}

							// bigger than 5 million and lower than 6 millions
							else
								if (downloadsCount >= 5000000 && downloadsCount < 6000000){
									txt_downloadsCount.setText(getResources().getString(R.string.moreThan) + " 5 \n" + getResources().getString(R.string.million));
								}
				}


			// bigger than 10 million and lower than 50 million
			else
				if (downloadsCount >= 10000000 && downloadsCount < 50000000){
					// bigger than 40 million and lower than 50 million
					if (downloadsCount >= 40000000){
						txt_downloadsCount.setText(getResources().getString(R.string.moreThan) + " 40 \n" + getResources().getString(R.string.million));
					} else
						// bigger than 30 million and lower than 40 millions
						if (downloadsCount >= 30000000 && downloadsCount < 40000000){
							txt_downloadsCount.setText(getResources().getString(R.string.moreThan) + " 30 \n" + getResources().getString(R.string.million));

						}
						// lower than 30 million and bigger than 20 million
						else
							if (downloadsCount < 30000000 && downloadsCount >= 20000000){
								txt_downloadsCount.setText(getResources().getString(R.string.moreThan) + " 20 \n" + getResources().getString(R.string.million));

							}

							// lower than 20 million and bigger than 10 million
							else
								if (downloadsCount < 20000000 && downloadsCount >= 10000000){
									txt_downloadsCount.setText(getResources().getString(R.string.moreThan) + " 10 \n" + getResources().getString(R.string.million));
								}
				}

			// bigger than 50 million and lower than 100 million
			else
				if (downloadsCount >= 50000000 && downloadsCount < 100000000){
					// bigger than 90 million and lower than 100 million
					if (downloadsCount >= 90000000){
						txt_downloadsCount.setText(getResources().getString(R.string.moreThan) + " 90 \n" + getResources().getString(R.string.million));
					} else
						// bigger than 80 million and lower than 90 millions
						if (downloadsCount >= 80000000 && downloadsCount < 90000000){
							txt_downloadsCount.setText(getResources().getString(R.string.moreThan) + " 80 \n" + getResources().getString(R.string.million));

						}
						// bigger than 70 million and lower than 80 million
						else
							if (downloadsCount >= 70000000 && downloadsCount < 80000000){
								txt_downloadsCount.setText(getResources().getString(R.string.moreThan) + " 70 \n" + getResources().getString(R.string.million));
							}

							// bigger than 50 million and lower than 70 millions
					else
							if (downloadsCount >= 50000000 && downloadsCount < 70000000){
								txt_downloadsCount.setText(getResources().getString(R.string.moreThan) + " 50 \n" + getResources().getString(R.string.million));
							}
				}


			// bigger than 1 hundred million and lower than 5 hundred millions
			else
				if (downloadsCount >= 100000000 && downloadsCount < 500000000){
					// bigger than 4 hundred millions and lower than 5 hundred millions
					if (downloadsCount >= 400000000){
						txt_downloadsCount.setText(getResources().getString(R.string.moreThan) + " 400 \n" + getResources().getString(R.string.million));
					} else
						// bigger than 3 hundred millions and lower than 4 hundred millions
						if (downloadsCount >= 300000000 && downloadsCount < 400000000){
							txt_downloadsCount.setText(getResources().getString(R.string.moreThan) + " 300 \n" + getResources().getString(R.string.million));

						}
						// lower than 3 hundred millions and bigger than 2 hundred millions
						else
							if (downloadsCount >= 200000000 && downloadsCount < 300000000){
								txt_downloadsCount.setText(getResources().getString(R.string.moreThan) + " 200 \n" + getResources().getString(R.string.million));

							}

							// bigger than 1 hundred million and lower than 2 hundred millions
							else
								if (downloadsCount >= 100000000 && downloadsCount < 200000000){
									txt_downloadsCount.setText(getResources().getString(R.string.moreThan) + " 100 \n" + getResources().getString(R.string.million));
								}
				}


			// bigger than 5 hundred million and lower than 1 billion
			else
				if (downloadsCount >= 500000000 && downloadsCount < 1000000000){
					// bigger than 9 hundred millions and lower than 1 billion
					if (downloadsCount >= 900000000){
						txt_downloadsCount.setText(getResources().getString(R.string.moreThan) + " 900 \n" + getResources().getString(R.string.million));
					} else
						// bigger than 8 hundred millions and lower than 9 hundred millions
						if (downloadsCount >= 800000000 && downloadsCount < 900000000){
							txt_downloadsCount.setText(getResources().getString(R.string.moreThan) + " 800 \n" + getResources().getString(R.string.million));

						}
						// bigger than 7 hundred millions and lower than 8 hundred millions
						else
							if (downloadsCount >= 700000000 && downloadsCount < 800000000){
								txt_downloadsCount.setText(getResources().getString(R.string.moreThan) + " 700 \n" + getResources().getString(R.string.million));
							}

							// bigger than 5 hundred millions and lower than 7 hundred millions
					else
							if (downloadsCount >= 50000000 && downloadsCount < 700000000){
								txt_downloadsCount.setText(getResources().getString(R.string.moreThan) + " 500 \n" + getResources().getString(R.string.million));
								}
				}


			// bigger than 1 billion
			else
				if (downloadsCount >= 1000000000){
					// A count of 1000000000 or more always shows "more than 1 billion". No space
					// comes between the moreThan string and the digit here, unlike the other
					// buckets.
					txt_downloadsCount.setText(getResources().getString(R.string.moreThan) + 1 + "\n" +
												getResources().getString(R.string.billion));
				}
		}


			// Uses the local count rather than downloadsCount. The formatted string is never
			// shown.
			Object[] objects = { appData.getApp().getDownloadsLocal() };
			@SuppressWarnings("unused")
			String downloadsCountString = String.format("%,d", objects);

		}
	}
}
