package com.mivador.kz.fragment;

import android.support.v4.app.Fragment;

public class MessageCenterFragment extends Fragment {
}
