package com.pelsalia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import com.pelsalia.R;
import com.pelsalia.api.DataLoader;
import com.pelsalia.api.FirebaseLoad;
import com.pelsalia.bean.persistence.DisplayPageViewModel;
import com.pelsalia.bean.persistence.Injection;
import com.pelsalia.utils.Util;

/**
 * Shows the progress while DataLoader decides between the stored pages and a sync, and
 * FirebaseLoad syncs; opens MainActivity once the pages are ready.
 */
public class LoadingActivity extends AppCompatActivity implements DataLoader.OnTaskCompleted,
        Util.NotifyListener {

    private final FirebaseLoad firebaseLoad = new FirebaseLoad();
    private DisplayPageViewModel viewModel;
    private ProgressBar progressBar;
    private TextView progressText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);
        progressBar = findViewById(R.id.progress_bar);
        progressText = findViewById(R.id.progress_text);
        viewModel = new ViewModelProvider(this, Injection.provideDisplayPageViewModelFactory(this))
                .get(DisplayPageViewModel.class);
        checkData();
    }

    /**
     * Counts the stored pages; the answer comes back through onProcess or onResult.
     */
    void checkData() {
        firebaseLoad.init(this, this, viewModel);
    }

    @Override
    public void onUpdate(int step, int progress) {
        progressBar.setProgress(progress);
        progressText.setText(progress + "%");
    }

    /**
     * True means the pages must be fetched, for the first time (step 1) or again (step 2).
     */
    @Override
    public void onProcess(Boolean fetch, int step) {
        if (fetch) {
            firebaseLoad.load();
        }
    }

    /**
     * On failure, type 0 is no network and type 1 a processing error.
     */
    @Override
    public void onResult(DataLoader.DataResult dataResult) {
        if (dataResult.result) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        } else if (dataResult.type == 0) {
            Util.showRetryInternetConnectionDialog(this);
        } else {
            Util.displayErrorMessage(this, "Some error occurred while loading the content");
        }
    }

    /**
     * Request code 1 is the return from the system settings opened by the retry dialog.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            checkData();
        }
    }

    /**
     * The retry dialog's "Try again" once the network is back checks again.
     */
    @Override
    public void onOkClicked() {
        checkData();
    }

    @Override
    public void onCancelClicked() {
    }
}
