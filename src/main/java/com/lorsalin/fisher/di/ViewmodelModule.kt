package com.lorsalin.fisher.di

import com.lorsalin.fisher.data.MyViewModel
import com.lorsalin.fisher.network.APIConfigRepository
import com.lorsalin.fisher.network.APILogRepository
import com.lorsalin.fisher.network.ApiRepository

val viewModelModule = org.koin.dsl.module {
    // Factory gives each injection a new MyViewModel; all three repositories must resolve.
    factory {
        MyViewModel(get<ApiRepository>(), get<APIConfigRepository>(), get<APILogRepository>())
    }
}
