/*
 * Invite tab: inflates fragment_shou_tu and places one InvImageCodeWXFragment in
 * R.id.shoutu_container as a child fragment, so its lifecycle follows this fragment.
 */
package cn.obmerex.jdw.ui.shoutu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import cn.obmerex.jdw.R;
import cn.obmerex.jdw.ui.inv.InvImageCodeWXFragment;

/**
 * 收徒: 显示邀请码图片
 */
public class ShouTuFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_shou_tu, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 状态恢复时子fragment已存在, 不再重复添加
        if (getChildFragmentManager().findFragmentById(R.id.shoutu_container) == null) {
            // commitAllowingStateLoss does not throw if this runs after the state was saved. An
            // add lost that way is redone the next time the view is created, because the container
            // is then empty.
            getChildFragmentManager().beginTransaction()
                    .add(R.id.shoutu_container, new InvImageCodeWXFragment())
                    .commitAllowingStateLoss();
        }
    }
}
