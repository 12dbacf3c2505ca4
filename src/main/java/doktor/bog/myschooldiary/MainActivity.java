/*
 * Keeps a school diary of eight rows for the date picked on a calendar: each row has a subject set
 * per weekday, plus homework and a mark set per date, all stored as small app-private text files.
 * Changing the date updates the shared calendar fields. loadSubjects then reads the
 * "day<weekday>predmetN" files, and loadHomework and loadMarks read the "date<y>-<m>-<d>…" files
 * into the row views. A click stores its row number in subjectRow, homeworkRow or markRow before a
 * dialog opens, and the dialog's save callback reads that number back to pick both the file name
 * and the view to update. File reads pass through the shared buffer and marker, which each caller
 * empties right after use.
 */
package doktor.bog.myschooldiary;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.CalendarView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Calendar;

public class MainActivity extends SherlockActivity {
	
	/**
	 * Requested once in onCreate. displayInterstitial shows it only after isLoaded reports true,
	 * so clicks made before the ad has loaded show nothing.
	 */
	private InterstitialAd interstitial;
	
	/**
	 * Holds the selected date. loadSubjects reads only its DAY_OF_WEEK, so subjects follow the
	 * weekday, while homework and marks use the full date held in year1, month1 and dayOfMonth1.
	 */
	private Calendar c;
	private CalendarView calendar;
	private TextView predmet1, predmet2, predmet3, predmet4, predmet5,
			predmet6, predmet7, predmet8;
	private TextView dz1, dz2, dz3, dz4, dz5, dz6, dz7, dz8;
	private TextView o1, o2, o3, o4, o5, o6, o7, o8;
	/**
	 * The selected date as Calendar reports it. The month is zero-based, so January appears as 0
	 * in file names. Both dialogs' save callbacks read these fields at click time, not when the
	 * dialog opened.
	 */
	int dayOfMonth1, month1, year1;
	int y = -1;
	/**
	 * Source of the picker's item array. openFileList fills it with the lines of predmet.txt
	 * followed by the clear entry.
	 */
	private ArrayList<String> subjects = new ArrayList<String>();
	AlertDialog.Builder builder;
	/**
	 * Calendar.DAY_OF_WEEK value, from 1 for Sunday to 7 for Saturday. It is part of every subject
	 * file name, so slot 2 on a Monday is "day2predmet2".
	 */
	private int day_of_week = 0;
	/**
	 * Id passed to showDialog and matched in onCreateDialog.
	 */
	private final int IDD_LIST_SUBJECTS = 1;
	/**
	 * Snapshot of subjects taken when the picker is built. An item click looks up its name here by
	 * position.
	 */
	String[] mSubjectNames;
	String nameitem = " ";

	/**
	 * picking is 1 normally and 0 only while a clear request is being handled.
	 */
	int subjectRow = 0, homeworkRow = 0, markRow = 0, picking = 1;
	/**
	 * Name, without ".txt", of the file last read by loadSubjects or loadMarks. Both reset it to
	 * "" when they finish.
	 */
	String fileKey = "";
	String homeworkKey = "";
	/**
	 * buffer holds the text read by openFile. marker holds the "+" or "-" marker from checkFile.
	 * Both are emptied after each use.
	 */
	StringBuffer buffer = new StringBuffer();
	StringBuffer marker = new StringBuffer();

	/**
	 * Set to 1 when openFileList fails. While it is 1, subject clicks show a toast instead of the
	 * picker.
	 */
	int noSubjectList = 0;

	/**
	 * Binds the views, fills the rows for today, then attaches one shared click listener to all 24
	 * row views and the calendar. The three load calls must come after the findViewById calls
	 * because they write into those views.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.main2);

		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
		AdRequest adRequest = new AdRequest.Builder().build();
		interstitial.loadAd(adRequest);

		predmet1 = (TextView) findViewById(R.id.predmet1);
		predmet2 = (TextView) findViewById(R.id.predmet2);
		predmet3 = (TextView) findViewById(R.id.predmet3);
		predmet4 = (TextView) findViewById(R.id.predmet4);
		predmet5 = (TextView) findViewById(R.id.predmet5);
		predmet6 = (TextView) findViewById(R.id.predmet6);
		predmet7 = (TextView) findViewById(R.id.predmet7);
		predmet8 = (TextView) findViewById(R.id.predmet8);

		dz1 = (TextView) findViewById(R.id.dz1);
		dz2 = (TextView) findViewById(R.id.dz2);
		dz3 = (TextView) findViewById(R.id.dz3);
		dz4 = (TextView) findViewById(R.id.dz4);
		dz5 = (TextView) findViewById(R.id.dz5);
		dz6 = (TextView) findViewById(R.id.dz6);
		dz7 = (TextView) findViewById(R.id.dz7);
		dz8 = (TextView) findViewById(R.id.dz8);

		o1 = (TextView) findViewById(R.id.o1);
		o2 = (TextView) findViewById(R.id.o2);
		o3 = (TextView) findViewById(R.id.o3);
		o4 = (TextView) findViewById(R.id.o4);
		o5 = (TextView) findViewById(R.id.o5);
		o6 = (TextView) findViewById(R.id.o6);
		o7 = (TextView) findViewById(R.id.o7);
		o8 = (TextView) findViewById(R.id.o8);

		
		// Starts on the current date. The three load calls below use these fields exactly as the
		// date-change listener does.
		c = Calendar.getInstance();
		dayOfMonth1 = c.get(Calendar.DAY_OF_MONTH);
		month1 = c.get(Calendar.MONTH);
		year1 = c.get(Calendar.YEAR);
		day_of_week = c.get(Calendar.DAY_OF_WEEK);

		loadSubjects();
		loadHomework(year1, month1, dayOfMonth1);
		loadMarks(year1, month1, dayOfMonth1);

		
		calendar = (CalendarView) findViewById(R.id.calendarView1);
		calendar.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
			@Override
			public void onSelectedDayChange(CalendarView view, int year,
					int month, int dayOfMonth) {
				// c must be updated before loadSubjects, which reads the weekday from c. year1,
				// month1 and dayOfMonth1 are also used later as keys by the save dialogs.
				c.set(year, month, dayOfMonth);
				year1 = year;
				month1 = month;
				dayOfMonth1 = dayOfMonth;

				loadSubjects();
				loadHomework(year1, month1, dayOfMonth1);
				loadMarks(year1, month1, dayOfMonth1);

			}
		});

		// A single listener for every row, dispatching on the view id. Each case first shows the
		// interstitial if it has loaded.
		View.OnClickListener oclBtn = new View.OnClickListener() {
			public void onClick(View v) {
				switch (v.getId()) {

				// subjectRow, homeworkRow and markRow record which of the eight rows was clicked.
				// The dialog callbacks read them later to pick the file key and the view to
				// update.
				case R.id.predmet1:
					displayInterstitial();
					// Must run before showDialog so that noSubjectList and subjects reflect
					// predmet.txt.
					openFileList("predmet.txt");
					subjectRow = 1;

					// noSubjectList is set only by a failed read, for example before any subject
					// has been added. In that case the toast with R.string.first appears instead
					// of the picker.
					if (noSubjectList != 1) {
						MainActivity.this.showDialog(IDD_LIST_SUBJECTS);
					} else {
						displayInterstitial();
						Toast.makeText(getApplicationContext(),
								getString(R.string.first), Toast.LENGTH_LONG)
								.show();
					}
					break;
				// Homework and mark rows need no preloading here, because their dialogs build the
				// file key from the current date and the row number just stored.
				case R.id.dz1:
					displayInterstitial();
					homeworkRow = 1;
					showHomeworkDialog();
					break;
				case R.id.o1:
					displayInterstitial();
					markRow = 1;
					showMarkDialog();
					break;
				case R.id.predmet2:
					displayInterstitial();
					openFileList("predmet.txt");
					subjectRow = 2;
					if (noSubjectList != 1) {
						MainActivity.this.showDialog(IDD_LIST_SUBJECTS);
					} else {
						displayInterstitial();
						Toast.makeText(getApplicationContext(),
								getString(R.string.first), Toast.LENGTH_LONG)
								.show();
					}
					break;
				case R.id.dz2:
					displayInterstitial();
					homeworkRow = 2;
					showHomeworkDialog();
					break;
				case R.id.o2:
					displayInterstitial();
					markRow = 2;
					showMarkDialog();
					break;
				case R.id.predmet3:
					displayInterstitial();
					openFileList("predmet.txt");
					subjectRow = 3;
					if (noSubjectList != 1) {
						MainActivity.this.showDialog(IDD_LIST_SUBJECTS);
					} else {
						displayInterstitial();
						Toast.makeText(getApplicationContext(),
								getString(R.string.first), Toast.LENGTH_LONG)
								.show();
					}
					break;
				case R.id.dz3:
					displayInterstitial();
					homeworkRow = 3;
					showHomeworkDialog();
					break;
				case R.id.o3:
					displayInterstitial();
					markRow = 3;
					showMarkDialog();
					break;
				case R.id.predmet4:
					displayInterstitial();
					openFileList("predmet.txt");
					subjectRow = 4;
					if (noSubjectList != 1) {
						MainActivity.this.showDialog(IDD_LIST_SUBJECTS);
					} else {
						displayInterstitial();
						Toast.makeText(getApplicationContext(),
								getString(R.string.first), Toast.LENGTH_LONG)
								.show();
					}
					break;
				case R.id.dz4:
					displayInterstitial();
					homeworkRow = 4;
					showHomeworkDialog();
					break;
				case R.id.o4:
					displayInterstitial();
					markRow = 4;
					showMarkDialog();
					break;
				case R.id.predmet5:
					displayInterstitial();
					openFileList("predmet.txt");
					subjectRow = 5;
					if (noSubjectList != 1) {
						displayInterstitial();
						MainActivity.this.showDialog(IDD_LIST_SUBJECTS);
					} else {
						displayInterstitial();
						Toast.makeText(getApplicationContext(),
								getString(R.string.first), Toast.LENGTH_LONG)
								.show();
					}
					break;
				case R.id.dz5:
					displayInterstitial();
					homeworkRow = 5;
					showHomeworkDialog();
					break;
				case R.id.o5:
					displayInterstitial();
					markRow = 5;
					showMarkDialog();
					break;
				case R.id.predmet6:
					displayInterstitial();
					openFileList("predmet.txt");
					subjectRow = 6;
					if (noSubjectList != 1) {
						MainActivity.this.showDialog(IDD_LIST_SUBJECTS);
					} else {
						Toast.makeText(getApplicationContext(),
								getString(R.string.first), Toast.LENGTH_LONG)
								.show();
					}
					break;
				case R.id.dz6:
					displayInterstitial();
					homeworkRow = 6;
					showHomeworkDialog();
					break;
				case R.id.o6:
					displayInterstitial();
					markRow = 6;
					showMarkDialog();
					break;
				case R.id.predmet7:
					displayInterstitial();
					openFileList("predmet.txt");
					subjectRow = 7;
					if (noSubjectList != 1) {
						MainActivity.this.showDialog(IDD_LIST_SUBJECTS);
					} else {
						Toast.makeText(getApplicationContext(),
								getString(R.string.first), Toast.LENGTH_LONG)
								.show();
					}
					break;
				case R.id.dz7:
					displayInterstitial();
					homeworkRow = 7;
					showHomeworkDialog();
					break;
				case R.id.o7:
					displayInterstitial();
					markRow = 7;
					showMarkDialog();
					break;
				case R.id.predmet8:
					displayInterstitial();
					openFileList("predmet.txt");
					subjectRow = 8;
					if (noSubjectList != 1) {
						MainActivity.this.showDialog(IDD_LIST_SUBJECTS);
					} else {
						Toast.makeText(getApplicationContext(),
								getString(R.string.first), Toast.LENGTH_LONG)
								.show();
					}
					break;
				case R.id.dz8:
					displayInterstitial();
					homeworkRow = 8;
					showHomeworkDialog();
					break;
				case R.id.o8:
					displayInterstitial();
					markRow = 8;
					showMarkDialog();
					break;
				// Only shows the ad. Date changes reach the code through the OnDateChangeListener
				// instead.
				case R.id.calendarView1:
					displayInterstitial();
					break;

				default:
					break;
				}
			}
		};

		predmet1.setOnClickListener(oclBtn);
		predmet2.setOnClickListener(oclBtn);
		predmet3.setOnClickListener(oclBtn);
		predmet4.setOnClickListener(oclBtn);
		predmet5.setOnClickListener(oclBtn);
		predmet6.setOnClickListener(oclBtn);
		predmet7.setOnClickListener(oclBtn);
		predmet8.setOnClickListener(oclBtn);

		dz1.setOnClickListener(oclBtn);
		dz2.setOnClickListener(oclBtn);
		dz3.setOnClickListener(oclBtn);
		dz4.setOnClickListener(oclBtn);
		dz5.setOnClickListener(oclBtn);
		dz6.setOnClickListener(oclBtn);
		dz7.setOnClickListener(oclBtn);
		dz8.setOnClickListener(oclBtn);

		o1.setOnClickListener(oclBtn);
		o2.setOnClickListener(oclBtn);
		o3.setOnClickListener(oclBtn);
		o4.setOnClickListener(oclBtn);
		o5.setOnClickListener(oclBtn);
		o6.setOnClickListener(oclBtn);
		o7.setOnClickListener(oclBtn);
		o8.setOnClickListener(oclBtn);

		calendar.setOnClickListener(oclBtn);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getSupportMenuInflater().inflate(R.menu.main, menu);

		return true;
	}

	/**
	 * Writes buffer as the whole content of name + ".txt" in app-private storage. MODE_PRIVATE
	 * replaces any earlier content. An IOException is only printed, so the caller still updates
	 * its view. Saving "" still creates an empty file.
	 */
	public void saveFile(String name, String buffer) {
		OutputStream outputstream;
		try {
			// The ".txt" is added here, matching openFile and checkFile, which also take the name
			// without the extension. openFileList and addSubject instead take full names such as
			// "predmet.txt".
			outputstream = openFileOutput(name + ".txt", Context.MODE_PRIVATE);
			OutputStreamWriter osw = new OutputStreamWriter(outputstream);
			osw.write(buffer);
			osw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens an editor preloaded with the homework saved for the selected date and homeworkRow.
	 * Saving non-empty text replaces that file; an empty input leaves the stored file as it was.
	 */
	public void showHomeworkDialog() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		// Homework key is per calendar date and row. Month is zero-based from Calendar, so 5
		// January 2014, row 3 gives "date2014-0-5predmet3".
		homeworkKey = "date" + year1 + "-" + month1 + "-" + dayOfMonth1 + "predmet" + homeworkRow;
		// openFile appends to buffer. If no file exists, buffer stays empty and the editor starts
		// blank.
		openFile(homeworkKey);
		alert.setTitle(getString(R.string.dz));

		final EditText input = new EditText(this);
		alert.setView(input);
		input.setText(buffer);
		// Emptied right after the text is copied into the editor, because every later openFile
		// call appends to whatever buffer still holds.
		buffer.delete(0, buffer.length());

		alert.setPositiveButton(getString(R.string.save),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						String homework = input.getText().toString();

						if (!homework.equals("")) {

							// Each branch rebuilds the same key as homeworkKey with its row number
							// fixed. For row 2 on 5 January 2014 it writes
							// "date2014-0-5predmet2.txt".
							if (homeworkRow == 1) {
								saveFile("date" + year1 + "-" + month1 + "-" + dayOfMonth1
										+ "predmet1", homework);

								// The row shows only a saved marker, matching what checkFile shows
								// on reload, not the homework text.
								dz1.setText("\t+\t\t");
							} else if (homeworkRow == 2) {
								saveFile("date" + year1 + "-" + month1 + "-" + dayOfMonth1
										+ "predmet2", homework);

								dz2.setText("\t+\t\t");
							} else if (homeworkRow == 3) {
								saveFile("date" + year1 + "-" + month1 + "-" + dayOfMonth1
										+ "predmet3", homework);

								dz3.setText("\t+\t\t");
							} else if (homeworkRow == 4) {
								saveFile("date" + year1 + "-" + month1 + "-" + dayOfMonth1
										+ "predmet4", homework);

								dz4.setText("\t+\t\t");
							} else if (homeworkRow == 5) {
								saveFile("date" + year1 + "-" + month1 + "-" + dayOfMonth1
										+ "predmet5", homework);

								dz5.setText("\t+\t\t");
							} else if (homeworkRow == 6) {
								saveFile("date" + year1 + "-" + month1 + "-" + dayOfMonth1
										+ "predmet6", homework);

								dz6.setText("\t+\t\t");
							} else if (homeworkRow == 7) {
								saveFile("date" + year1 + "-" + month1 + "-" + dayOfMonth1
										+ "predmet7", homework);

								dz7.setText("\t+\t\t");
							} else if (homeworkRow == 8) {
								saveFile("date" + year1 + "-" + month1 + "-" + dayOfMonth1
										+ "predmet8", homework);

								dz8.setText("\t+\t\t");
							}
						}
					}
				});

		alert.setNegativeButton(getString(R.string.cansel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Canceled.
					}
				});
		alert.show();
	}

	/**
	 * Asks for a subject name and passes it to addSubject, which adds it to predmet.txt, then
	 * restarts the activity. An empty name is passed on as well.
	 */
	public void showNewSubjectDialog() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(getString(R.string.newpred));

		final EditText input = new EditText(this);
		alert.setView(input);

		final int maxLength = 15;
		// LengthFilter caps the entered name at 15 characters, including pasted text.
		input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
		alert.setPositiveButton(getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						addSubject("predmet.txt", input.getText().toString());

						// Restarting gives a fresh instance with an empty subjects list,
						// noSubjectList reset to 0 and no cached list dialog, so the new subject
						// appears in the picker.
						finish();
						Intent intent = new Intent(MainActivity.this,
								MainActivity.class);
						startActivity(intent);
					}
				});
		alert.setNegativeButton(getString(R.string.cansel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Canceled.
					}
				});
		alert.show();
	}

	/**
	 * Builds the subject picker for IDD_LIST_SUBJECTS and returns null for any other id. A picked
	 * name is saved for the current weekday and subjectRow, so it shows on every date that falls
	 * on that weekday.
	 */
	protected Dialog onCreateDialog(int pID) {
		switch (pID) {

		case IDD_LIST_SUBJECTS:

			// The dialog framework caches what onCreateDialog returns per id, so this array is
			// built only on the first showDialog. Later openFileList calls still append to
			// subjects, but the shown list stays as first built until the activity is recreated.
			mSubjectNames = subjects.toArray(new String[subjects.size()]);
			builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.newpred1));
			builder.setItems(mSubjectNames, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int item) {
					nameitem = mSubjectNames[item];

					// Choosing the trailing clear entry from openFileList sets picking to 0. The
					// branch below then empties the slot, saves an empty file and sets picking back
					// to 1 for the next pick.
					if (nameitem.equals(getString(R.string.clene))) {
						picking = 0;
					}

					// A normal pick shows the name and saves it under the weekday key. For
					// example, row 3 on a Tuesday (day_of_week 3) writes "day3predmet3.txt".
					if (subjectRow == 1 && picking != 0) {
						predmet1.setText(nameitem);
						saveFile("day" + day_of_week + "predmet1", nameitem);
					} else if (subjectRow == 2 && picking != 0) {
						predmet2.setText(nameitem);
						saveFile("day" + day_of_week + "predmet2", nameitem);
					} else if (subjectRow == 3 && picking != 0) {
						predmet3.setText(nameitem);
						saveFile("day" + day_of_week + "predmet3", nameitem);
					} else if (subjectRow == 4 && picking != 0) {
						predmet4.setText(nameitem);
						saveFile("day" + day_of_week + "predmet4", nameitem);
					} else if (subjectRow == 5 && picking != 0) {
						predmet5.setText(nameitem);
						saveFile("day" + day_of_week + "predmet5", nameitem);
					} else if (subjectRow == 6 && picking != 0) {
						predmet6.setText(nameitem);
						saveFile("day" + day_of_week + "predmet6", nameitem);
					} else if (subjectRow == 7 && picking != 0) {
						predmet7.setText(nameitem);
						saveFile("day" + day_of_week + "predmet7", nameitem);
					} else if (subjectRow == 8 && picking != 0) {
						predmet8.setText(nameitem);
						saveFile("day" + day_of_week + "predmet8", nameitem);
					}

					else if (picking == 0) {

						if (subjectRow == 1) {

							predmet1.setText("");
							picking = 1;
							// The slot is saved as an empty file rather than deleted, so
							// loadSubjects later reads "" and shows the slot blank.
							saveFile("day" + day_of_week + "predmet1", "");

						} else if (subjectRow == 2) {

							predmet2.setText("");
							picking = 1;
							saveFile("day" + day_of_week + "predmet2", "");

						} else if (subjectRow == 3) {

							predmet3.setText("");
							picking = 1;
							saveFile("day" + day_of_week + "predmet3", "");

						} else if (subjectRow == 4) {

							predmet4.setText("");
							picking = 1;
							saveFile("day" + day_of_week + "predmet4", "");

						} else if (subjectRow == 5) {

							predmet5.setText("");
							picking = 1;
							saveFile("day" + day_of_week + "predmet5", "");

						} else if (subjectRow == 6) {

							predmet6.setText("");
							picking = 1;
							saveFile("day" + day_of_week + "predmet6", "");

						} else if (subjectRow == 7) {

							predmet7.setText("");
							picking = 1;
							saveFile("day" + day_of_week + "predmet7", "");

						} else if (subjectRow == 8) {

							predmet8.setText("");
							picking = 1;
							saveFile("day" + day_of_week + "predmet8", "");

						}
					}
				}
			});

			// The only button closes the picker without changes. Because setCancelable(false)
			// follows, the back key does not dismiss it, so the user must pick an entry or press
			// this button.
			builder.setPositiveButton(getString(R.string.cansel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							// Canceled.
						}
					});

			builder.setCancelable(false);
			return builder.create();
		}

		return null;
	}

	/**
	 * Reads fileName, given with its extension, line by line into subjects, then adds the clear
	 * entry. A file with no lines still yields a list holding only the clear entry.
	 */
	public void openFileList(String fileName) {
		try {

			InputStream inputstream = openFileInput(fileName);

			InputStreamReader isr = new InputStreamReader(inputstream);
			BufferedReader reader = new BufferedReader(isr);
			String str;

			// openFileInput throws FileNotFoundException for a missing file instead of returning
			// null, so that case is handled by the catch below.
			if (inputstream != null) {

				while ((str = reader.readLine()) != null) {
					subjects.add(str);
				}
				// Added after all the file's lines so that it is always the last entry in the
				// picker. It is added only if the read loop finishes.
				subjects.add(getString(R.string.clene));
			}
			inputstream.close();

		} catch (Throwable t) {
			// Any failure, including predmet.txt not existing yet, sets noSubjectList to 1. The
			// click handler then shows a toast instead of the list. Only a new instance resets
			// noSubjectList.
			noSubjectList = 1;
		}
	}

	/**
	 * action_red opens the new-subject dialog. Every item is reported as handled because the
	 * method returns true.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_red:
			showNewSubjectDialog();
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * Appends the content of fileName + ".txt" to buffer, joining lines with "\n" and adding no
	 * trailing newline: lines "a" and "b" give "a\nb". Any failure, including a missing file,
	 * leaves buffer unchanged, and callers then show an empty view.
	 */
	public void openFile(String fileName) {
		try {

			InputStream inputstream = openFileInput(fileName + ".txt");

			if (inputstream != null) {
				InputStreamReader isr = new InputStreamReader(inputstream);
				BufferedReader reader = new BufferedReader(isr);
				String str;

				// sep stays empty for the first line, so the result has no leading newline.
				String sep = "";
				while ((str = reader.readLine()) != null) {
					buffer.append(sep).append(str);
					sep = "\n";
				}
				inputstream.close();

			} else {
				buffer.append("");
			}

		} catch (Throwable t) {
		}
	}

	/**
	 * Appends "\t+\t\t" to marker when fileName + ".txt" can be opened, and "\t-\t\t" when opening
	 * throws, for example when no homework is saved. The file's content is never read; only its
	 * existence counts.
	 */
	public void checkFile(String fileName) {
		try {
			InputStream inputstream = openFileInput(fileName + ".txt");

			if (inputstream != null) {
				marker.append("\t+\t\t");
			}
			inputstream.close();

		} catch (Throwable t) {
			marker.append("\t-\t\t");
		}
	}

	/**
	 * Reads the existing lines of fileName, then rewrites the file with the new subject first and
	 * the old ones after, each followed by "\n". For example, a file holding "Math\n" plus "Art"
	 * gives "Art\nMath\n".
	 */
	public void addSubject(String fileName, String subject) {
		StringBuffer oldSubjects = new StringBuffer();
		try {
			InputStream inputstream = openFileInput(fileName);

			if (inputstream != null) {
				InputStreamReader isr = new InputStreamReader(inputstream);
				BufferedReader reader = new BufferedReader(isr);
				String str;

				while ((str = reader.readLine()) != null) {
					oldSubjects.append(str + "\n");
				}
				inputstream.close();
			}
		} catch (Throwable t) {
			Toast.makeText(getApplicationContext(),
					getString(R.string.newpredcred), Toast.LENGTH_LONG).show();
		}
		try {
			OutputStream outputstream = openFileOutput(fileName, Context.MODE_PRIVATE);
			OutputStreamWriter osw = new OutputStreamWriter(outputstream);
			// The new subject goes first, so it appears at the top of the picker.
			osw.write(subject + "\n" + oldSubjects);
			Toast.makeText(getApplicationContext(),

			getString(R.string.newpredcred) + " -" + subject,
					Toast.LENGTH_LONG).show();
			osw.close();
		} catch (Throwable t) {
		}
	}

	/**
	 * Refreshes the eight subject views from the files for c's weekday, reading one slot at a time
	 * through buffer. A slot with no file shows empty. It also shows the interstitial if loaded,
	 * so the ad can appear on start and on every date change.
	 */
	public void loadSubjects() {

		displayInterstitial();
		// Recomputed from c on each call because the date listener updates c but not day_of_week.
		// The picker's save keys also use this value.
		day_of_week = c.get(Calendar.DAY_OF_WEEK);

		fileKey = "day" + day_of_week + "predmet1";
		openFile(fileKey);
		predmet1.setText(buffer);
		// Clearing after each slot stops one slot's text from being prefixed to the next slot's.
		buffer.delete(0, buffer.length());

		fileKey = "day" + day_of_week + "predmet2";
		openFile(fileKey);
		predmet2.setText(buffer);
		buffer.delete(0, buffer.length());

		fileKey = "day" + day_of_week + "predmet3";
		openFile(fileKey);
		predmet3.setText(buffer);
		buffer.delete(0, buffer.length());

		fileKey = "day" + day_of_week + "predmet4";
		openFile(fileKey);
		predmet4.setText(buffer);
		buffer.delete(0, buffer.length());

		fileKey = "day" + day_of_week + "predmet5";
		openFile(fileKey);
		predmet5.setText(buffer);
		buffer.delete(0, buffer.length());

		fileKey = "day" + day_of_week + "predmet6";
		openFile(fileKey);
		predmet6.setText(buffer);
		buffer.delete(0, buffer.length());

		fileKey = "day" + day_of_week + "predmet7";
		openFile(fileKey);
		predmet7.setText(buffer);
		buffer.delete(0, buffer.length());

		fileKey = "day" + day_of_week + "predmet8";
		openFile(fileKey);
		predmet8.setText(buffer);
		buffer.delete(0, buffer.length());

		fileKey = "";
	}

	/**
	 * Shows a "+" or "-" marker for each row, depending on whether a homework file exists for the
	 * given date. The homework text itself is read only when that row's dialog opens.
	 */
	public void loadHomework(int year, int month, int dayOfMonth) {

		homeworkKey = "date" + year + "-" + month + "-" + dayOfMonth + "predmet1";
		checkFile(homeworkKey);
		dz1.setText(marker);
		// marker is cleared between rows; otherwise row 2 would show row 1's marker followed by
		// its own.
		marker.delete(0, marker.length());

		homeworkKey = "date" + year + "-" + month + "-" + dayOfMonth + "predmet2";
		checkFile(homeworkKey);
		dz2.setText(marker);
		marker.delete(0, marker.length());

		homeworkKey = "date" + year + "-" + month + "-" + dayOfMonth + "predmet3";
		checkFile(homeworkKey);
		dz3.setText(marker);
		marker.delete(0, marker.length());

		homeworkKey = "date" + year + "-" + month + "-" + dayOfMonth + "predmet4";
		checkFile(homeworkKey);
		dz4.setText(marker);
		marker.delete(0, marker.length());

		homeworkKey = "date" + year + "-" + month + "-" + dayOfMonth + "predmet5";
		checkFile(homeworkKey);
		dz5.setText(marker);
		marker.delete(0, marker.length());

		homeworkKey = "date" + year + "-" + month + "-" + dayOfMonth + "predmet6";
		checkFile(homeworkKey);
		dz6.setText(marker);
		marker.delete(0, marker.length());

		homeworkKey = "date" + year + "-" + month + "-" + dayOfMonth + "predmet7";
		checkFile(homeworkKey);
		dz7.setText(marker);
		marker.delete(0, marker.length());

		homeworkKey = "date" + year + "-" + month + "-" + dayOfMonth + "predmet8";
		checkFile(homeworkKey);
		dz8.setText(marker);
		marker.delete(0, marker.length());

		homeworkKey = "";
	}

	/**
	 * Reads each row's mark file for the given date into its view, and a missing file shows empty.
	 * Keys end in "o1" to "o8", so row 2 on 5 January 2014 reads "date2014-0-5o2.txt".
	 */
	public void loadMarks(int year, int month, int dayOfMonth) {

		fileKey = "date" + year + "-" + month + "-" + dayOfMonth + "o1";
		openFile(fileKey);
		o1.setText(buffer);
		buffer.delete(0, buffer.length());

		fileKey = "date" + year + "-" + month + "-" + dayOfMonth + "o2";
		openFile(fileKey);
		o2.setText(buffer);
		buffer.delete(0, buffer.length());

		fileKey = "date" + year + "-" + month + "-" + dayOfMonth + "o3";
		openFile(fileKey);
		o3.setText(buffer);
		buffer.delete(0, buffer.length());

		fileKey = "date" + year + "-" + month + "-" + dayOfMonth + "o4";
		openFile(fileKey);
		o4.setText(buffer);
		buffer.delete(0, buffer.length());

		fileKey = "date" + year + "-" + month + "-" + dayOfMonth + "o4";
		openFile(fileKey);
		o4.setText(buffer);
		buffer.delete(0, buffer.length());

		fileKey = "date" + year + "-" + month + "-" + dayOfMonth + "o5";
		openFile(fileKey);
		o5.setText(buffer);
		buffer.delete(0, buffer.length());

		fileKey = "date" + year + "-" + month + "-" + dayOfMonth + "o6";
		openFile(fileKey);
		o6.setText(buffer);
		buffer.delete(0, buffer.length());

		fileKey = "date" + year + "-" + month + "-" + dayOfMonth + "o7";
		openFile(fileKey);
		o7.setText(buffer);
		buffer.delete(0, buffer.length());

		fileKey = "date" + year + "-" + month + "-" + dayOfMonth + "o8";
		openFile(fileKey);
		o8.setText(buffer);
		buffer.delete(0, buffer.length());

		fileKey = "";

	}

	/**
	 * Opens a blank editor limited to 5 characters, unlike the homework editor, which is
	 * prefilled. Saving non-empty text replaces the mark file for the selected date and markRow
	 * and shows the text in the row directly.
	 */
	public void showMarkDialog() {

		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(getString(R.string.send));

		final EditText input = new EditText(this);
		alert.setView(input);

		final int maxLength = 5;
		input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
		alert.setPositiveButton(getString(R.string.save),
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int whichButton) {

						String mark = input.getText().toString();

						// Empty input saves nothing, so an existing mark stays as it was.
						if (!mark.equals("")) {

							if (markRow == 1) {
								saveFile("date" + year1 + "-" + month1 + "-" + dayOfMonth1
										+ "o1", mark);

								o1.setText(mark);
							} else if (markRow == 2) {
								saveFile("date" + year1 + "-" + month1 + "-" + dayOfMonth1
										+ "o2", mark);

								o2.setText(mark);
							} else if (markRow == 3) {
								saveFile("date" + year1 + "-" + month1 + "-" + dayOfMonth1
										+ "o3", mark);

								o3.setText(mark);
							} else if (markRow == 4) {
								saveFile("date" + year1 + "-" + month1 + "-" + dayOfMonth1
										+ "o4", mark);

								o4.setText(mark);
							} else if (markRow == 5) {
								saveFile("date" + year1 + "-" + month1 + "-" + dayOfMonth1
										+ "o5", mark);

								o5.setText(mark);
							} else if (markRow == 6) {
								saveFile("date" + year1 + "-" + month1 + "-" + dayOfMonth1
										+ "o6", mark);

								o6.setText(mark);
							} else if (markRow == 7) {
								saveFile("date" + year1 + "-" + month1 + "-" + dayOfMonth1
										+ "o7", mark);

								o7.setText(mark);
							} else if (markRow == 8) {
								saveFile("date" + year1 + "-" + month1 + "-" + dayOfMonth1
										+ "o8", mark);

								o8.setText(mark);
							}

						}
					}
				});

		alert.setNegativeButton(getString(R.string.cansel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Canceled.
					}
				});
		alert.show();
	}

	/**
	 * Does nothing until the ad requested in onCreate has loaded, so callers invoke it freely, in
	 * some click cases twice.
	 */
	public void displayInterstitial() {
		if (interstitial.isLoaded()) {
			interstitial.show();
		}
	}
}
