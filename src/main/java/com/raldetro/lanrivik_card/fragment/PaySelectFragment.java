/*
 * Shows a bottom sheet with two payment choices. Each button passes the hosting activity to the
 * matching pay method of the activity-scoped recharge view model and then closes the sheet.
 */
package com.raldetro.lanrivik_card.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.raldetro.lanrivik_card.R;
import com.raldetro.lanrivik_card.viewmodel.MagicCoinRechargeViewModel;

public class PaySelectFragment extends BottomSheetDialogFragment {
    private MagicCoinRechargeViewModel viewModel;
    private View wechat, alipay;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot set to false, because the sheet attaches the view itself.
        return inflater.inflate(R.layout.sheet_pay_select, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        wechat = view.findViewById(R.id.pay_wechat);
        alipay = view.findViewById(R.id.pay_alipay);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Scoped to the activity, so this is the same view model instance that the activity and
        // its other fragments get, not one local to the sheet.
        viewModel = new ViewModelProvider(requireActivity()).get(MagicCoinRechargeViewModel.class);
        wechat.setOnClickListener(v -> {
            viewModel.payByWechat(requireActivity());
            dismiss();
        });
        alipay.setOnClickListener(v -> {
            viewModel.payByAlipay(requireActivity());
            dismiss();
        });
    }
}
