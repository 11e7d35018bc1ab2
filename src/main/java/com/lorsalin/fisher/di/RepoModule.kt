package com.lorsalin.fisher.di

import com.lorsalin.fisher.network.APIConfigRepository
import com.lorsalin.fisher.network.APIConfigService
import com.lorsalin.fisher.network.APILogRepository
import com.lorsalin.fisher.network.APILogService
import com.lorsalin.fisher.network.APIService
import com.lorsalin.fisher.network.ApiRepository

val repositoryModule = org.koin.dsl.module {
    // Factory builds a fresh repository per request; get fails when resolved unless its service is
    // registered in a loaded module.
    factory {
        ApiRepository(get<APIService>())
    }
    factory {
        APIConfigRepository(get<APIConfigService>())
    }
    factory {
        APILogRepository(get<APILogService>())
    }

}
