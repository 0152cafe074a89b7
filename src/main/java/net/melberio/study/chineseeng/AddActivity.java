/*
 * Edits one word set, either a new one or an existing one named by the "id" extra, and saves it
 * through DBHelper.insertSet or DBHelper.updateSet. The database keeps line breaks as the "<#sp>"
 * marker, so text is converted when it is loaded and when it is saved. m_title and m_text hold a
 * snapshot of both fields, taken after loading and after each successful save. isDataChange
 * compares the fields against that snapshot, so the back arrow and the back key go through
 * confirmExit before edits are dropped. The second button imports a text file (first line as
 * title, rest as text) when adding, and exports the fields to a .txt file when editing.
 */
package net.melberio.study.chineseeng;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class AddActivity extends AppCompatActivity {
    /**
     * Snapshot of the title field as last loaded or saved; together with m_text it is the baseline
     * isDataChange compares against.
     */
    private String m_title;
    private String m_text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_layout);
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_mtrl_am_alpha));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With edits that differ from the snapshot, leaving needs confirmation in a
                // dialog; otherwise the screen closes at once.
                if (isDataChange())
                    confirmExit();
                else
                    finish();
            }
        });

        // A non-null "id" means edit mode for an existing set and null means a new set; it is
        // final because the click listeners below read it.
        final String id = getIntent().getStringExtra("id");
        final EditText edit_title = (EditText) findViewById(R.id.edit_title);
        final EditText edit_text = (EditText) findViewById(R.id.edit_text);

        final Button btn_ok = (Button) findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setData();
            }
        });

        final Button btn_import = (Button) findViewById(R.id.btn_import);
        btn_import.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One button serves both modes: it exports the current fields in edit mode and
                // imports a file in add mode.
                if (id != null) {
                    exportFile();
                } else
                    importFile();
            }
        });

        if (id != null) {
            DBHelper helper = new DBHelper(this);
            ArrayList<String> ar = helper.querySet(id);
            // querySet returns ID, NAME and WORD in that order, so index 1 is the title and index
            // 2 the stored text; an empty list leaves both fields blank. The stored markers become
            // newlines again, e.g. "a<#sp>b" shows as two lines.
            if (ar.size() > 0) {
                edit_title.setText(ar.get(1));
                edit_text.setText(ar.get(2).replace("<#sp>", "\n"));
            }
            btn_import.setText(getString(R.string.export_file));
        }

        // The snapshot is taken after loading, so freshly loaded data counts as unchanged and only
        // later edits trigger the exit prompt.
        m_title = edit_title.getText().toString();
        m_text = edit_text.getText().toString();
    }

    /**
     * 匯入檔案
     */
    private void importFile() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        // The picker is wrapped in a chooser and its result comes back to onActivityResult.
        intent.setType("gagt/sdf");
        Intent destIntent = Intent.createChooser(intent, getString(R.string.browser_select));
        startActivityForResult(destIntent, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any RESULT_OK result is handled as an import, whatever the request code; importFile is
        // the only place here that starts an activity for a result.
        if (resultCode == RESULT_OK) {
            Uri uri = data.getData();
            if (uri != null) {
                EditText edit_title = (EditText) findViewById(R.id.edit_title);
                EditText edit_text = (EditText) findViewById(R.id.edit_text);
                BufferedReader reader = null;
                try {
                    reader = new BufferedReader(new InputStreamReader(getContentResolver().openInputStream(uri)));
                    String readData = "";
                    // The first line of the file becomes the title.
                    String temp = reader.readLine();
                    edit_title.setText(temp);
                    temp = reader.readLine();
                    // The remaining lines are each appended with "\n", and the trailing one is cut
                    // off below. Example: lines "T", "a", "b" give title "T" and text "a\nb". The
                    // snapshot is not refreshed, so the imported text counts as unsaved until OK
                    // is pressed.
                    while (temp != null) {
                        readData += temp + "\n";
                        temp = reader.readLine();
                    }
                    edit_text.setText(readData.isEmpty() ? "" : readData.substring(0, readData.length() - 1));
                } catch (IOException e) {
                    Toast.makeText(AddActivity.this, getString(R.string.wrong_file), Toast.LENGTH_LONG).show();
                } finally {
                    try {
                        reader.close();
                    } catch (Exception ex) {
                    }
                }
            } else
                Toast.makeText(AddActivity.this, getString(R.string.no_path), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 匯出檔案成txt
     */
    private void exportFile() {
        EditText edit_title = (EditText) findViewById(R.id.edit_title);
        EditText edit_text = (EditText) findViewById(R.id.edit_text);

        // Exports go to a "hint" folder under the external storage root; mkdir creates only that
        // last folder level.
        String path = Environment.getExternalStorageDirectory().getPath() + "/hint/";
        File dir = new File(path);
        if (!dir.exists())
            dir.mkdir();
        // The file is named after the title, or "data" when the title is empty.
        String fileName = "data";
        String extName = ".txt";
        if (!edit_title.getText().toString().equals(""))
            fileName = edit_title.getText().toString();

        boolean f_exists = true;
        // "_new" is appended until the name is free: if "abc.txt" exists the file becomes
        // "abc_new.txt", then "abc_new_new.txt", so an existing file is never overwritten.
        while (f_exists) {
            File f = new File(path + fileName + extName);
            if (f.exists())
                fileName += "_new";
            else
                f_exists = false;
        }
        fileName += extName;
        BufferedWriter bw = null;
        try {
            FileWriter fw = new FileWriter(path + fileName, false);
            bw = new BufferedWriter(fw);
            // The written layout matches what the import reads (title line, then the text), so an
            // exported file can be imported back. An empty title is written as the default_title
            // string.
            if (edit_title.getText().toString().equals(""))
                bw.write(getString(R.string.default_title));
            else
                bw.write(edit_title.getText().toString());
            bw.newLine();
            bw.write(edit_text.getText().toString());
            bw.close();

            final String path_f = path;
            // This folder-view intent is only used to check whether some app can show folders; the
            // "open dir" button is offered only in that case.
            Uri selectedUri = Uri.parse(path);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(selectedUri, "resource/folder");

            if (intent.resolveActivityInfo(this.getPackageManager(), 0) != null) {
                new AlertDialog.Builder(AddActivity.this).setTitle(getString(R.string.file_location)).setMessage(path + fileName)
                        .setNegativeButton(getString(R.string.open_dir), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                AddActivity.this.openDir(path_f);
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton(getString(R.string.ok_c), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
            } else {
                new AlertDialog.Builder(AddActivity.this).setTitle(getString(R.string.file_location)).setMessage(path + fileName)
                        .setPositiveButton(getString(R.string.ok_c), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
            }
        } catch (IOException e) {
            // The file name is used as the log tag.
            Log.d(fileName, e.toString());
            Toast.makeText(AddActivity.this, getString(R.string.export_failed), Toast.LENGTH_LONG).show();
            // Catching Exception also covers bw still being null when opening the file threw.
            try {
                bw.close();
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Resolvability is checked again before starting, so startActivity is never called when no app
     * handles the folder intent.
     */
    private void openDir(String path) {
        Uri selectedUri = Uri.parse(path);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(selectedUri, "resource/folder");
        if (intent.resolveActivityInfo(this.getPackageManager(), 0) != null)
            startActivity(intent);
    }


    /**
     * 寫入或更新資料
     */
    private void setData() {
        EditText edit_title = (EditText) findViewById(R.id.edit_title);
        EditText edit_text = (EditText) findViewById(R.id.edit_text);

        // An empty title is replaced by default_title, and newlines are turned into "<#sp>" so the
        // whole text fits in the single WORD column.
        DBHelper helper = new DBHelper(this);
        String title = edit_title.getText().toString();
        if (title.equals("")) {
            title = getString(R.string.default_title);
        }
        String text = edit_text.getText().toString().replace("\n", "<#sp>");

        // This snackbar only informs the user; the method then goes on to the save below.
        if (text.equals("")) {
            Snackbar snackbar = Snackbar
                    .make(findViewById(R.id.coordinatorLayout), getString(R.string.empty_alert), Snackbar.LENGTH_LONG);
            snackbar.show();
        }

        // Edit mode updates the row in place and stays open; add mode inserts a new row and then
        // finishes.
        String id = getIntent().getStringExtra("id");
        if (id != null) {
            if (helper.updateSet(id, title, text)) {
                Snackbar snackbar = Snackbar
                        .make(findViewById(R.id.coordinatorLayout), getString(R.string.update_success), Snackbar.LENGTH_LONG);
                snackbar.show();
                // The snapshot is refreshed from the raw fields, not the defaulted title, so
                // isDataChange is false right after saving. setResult(RESULT_OK) tells the calling
                // screen that data changed.
                m_title = edit_title.getText().toString();
                m_text = edit_text.getText().toString();
                setResult(RESULT_OK);
            } else {
                Snackbar snackbar = Snackbar
                        .make(findViewById(R.id.coordinatorLayout), getString(R.string.update_failure), Snackbar.LENGTH_LONG);
                snackbar.show();
            }
        } else if (helper.insertSet(title, text)) {
            Snackbar snackbar = Snackbar
                    .make(findViewById(R.id.coordinatorLayout), getString(R.string.add_success), Snackbar.LENGTH_LONG);
            snackbar.show();
            m_title = edit_title.getText().toString();
            m_text = edit_text.getText().toString();
            setResult(RESULT_OK);
            // Add mode closes after a successful insert; the result set above is returned to the
            // caller.
            finish();
        } else {
            Snackbar snackbar = Snackbar
                    .make(findViewById(R.id.coordinatorLayout), getString(R.string.add_failure), Snackbar.LENGTH_LONG);
            snackbar.show();
        }
    }

    @Override
    public boolean onKeyDown(int iKeyCode, KeyEvent event) {
        // The back key with unsaved edits returns true, which consumes the event and shows the
        // dialog instead; otherwise the default handling closes the screen.
        if (iKeyCode == KeyEvent.KEYCODE_BACK) {
            if (isDataChange()) {
                confirmExit();
                return true;
            }
        }
        return super.onKeyDown(iKeyCode, event);
    }

    /**
     * Choosing "yes" finishes the activity. The "no" listener is empty, so the dialog closes and
     * the user stays on the screen.
     */
    public void confirmExit() {
        AlertDialog.Builder ad = new AlertDialog.Builder(this);
        ad.setTitle("");
        ad.setMessage(R.string.confirm_exit);
        ad.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int i) {
                finish();
            }
        });
        ad.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int i) {
            }
        });
        ad.show();
    }

    private boolean isDataChange() {
        EditText edit_title = (EditText) findViewById(R.id.edit_title);
        EditText edit_text = (EditText) findViewById(R.id.edit_text);
        // The result is true as soon as either field differs from its snapshot.
        if (!edit_title.getText().toString().equals(m_title) || !edit_text.getText().toString().equals(m_text))
            return true;
        return false;
    }
}
