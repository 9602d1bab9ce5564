#!/usr/bin/env python3
# Server stand-in data generator: writes the market-data files of stubs/data/ (daily.csv,
# minute.csv, fifteen.csv, trades.csv, book.csv) once, from a fixed seed, so the result is always the same.
# The other data files (symbols, portfolios, brokers, hours, events, news, accounts) are written
# by hand. The stand-in serves the last session of these files as today's session.
import datetime, math, random

random.seed(20240614)
LAST = datetime.date(2024, 6, 14)          # last session of the data (served as today)
DAYS = 270                                 # sessions of daily history (last one included)
MINUTE_DAYS = 1                            # sessions before the last with 1-minute bars

def sessions(n):
    out, d = [], LAST
    while len(out) < n:
        if d.weekday() < 5:
            out.append(d)
        d -= datetime.timedelta(days=1)
    return list(reversed(out))

DATES = sessions(DAYS)
STOCKS = {'PETR4': 38.0, 'VALE3': 64.0, 'ITUB4': 33.0, 'BBDC4': 13.5}
WEIGHTS = {'PETR4': 0.35, 'VALE3': 0.30, 'ITUB4': 0.20, 'BBDC4': 0.15}
BROKERS = [3, 8, 15, 27, 40, 45, 72, 85, 114, 120]

def walk(start, n, vol):
    p, out = start, []
    for _ in range(n):
        p *= math.exp(random.gauss(0.0002, vol))
        out.append(p)
    return out

def path(o, c, n, vol):
    # a Brownian bridge from o to c in n steps
    w = [0.0]
    for _ in range(n - 1):
        w.append(w[-1] + random.gauss(0, vol))
    return [o + (c - o) * i / (n - 1) + (w[i] - w[-1] * i / (n - 1)) * o for i in range(n)]

def rnd(x, tick=0.01):
    return round(round(x / tick) * tick, 2)

# closes for every session
closes = {s: walk(p, DAYS, 0.018) for s, p in STOCKS.items()}
base = {s: closes[s][0] for s in STOCKS}
ibov = [120000.0 * sum(WEIGHTS[s] * closes[s][i] / base[s] for s in STOCKS) for i in range(DAYS)]
closes['IBOV'] = ibov
closes['WINFUT'] = [x * 1.008 for x in ibov]

def bar_from(o, c, vol):
    hi = max(o, c) * (1 + abs(random.gauss(0, vol)))
    lo = min(o, c) * (1 - abs(random.gauss(0, vol)))
    return hi, lo

daily = []
minutes = []
trades = []
session_minutes = {'WINFUT': (9 * 60, 18 * 60)}
def span(sym):
    return session_minutes.get(sym, (10 * 60, 17 * 60))

def tick_of(sym):
    return 5.0 if sym == 'WINFUT' else 0.01

def qty_of(sym):
    return {'IBOV': 0, 'WINFUT': 1}.get(sym, 100)

for sym in ['IBOV', 'PETR4', 'VALE3', 'ITUB4', 'BBDC4', 'WINFUT']:
    cl = closes[sym]
    tick = tick_of(sym)
    for i, d in enumerate(DATES):
        prev = cl[i - 1] if i > 0 else cl[0] / math.exp(random.gauss(0, 0.018))
        o = prev * math.exp(random.gauss(0, 0.004))
        c = cl[i]
        if i == DAYS - 1:
            continue                       # the last session comes from trades.csv
        if i >= DAYS - 1 - MINUTE_DAYS and sym in ('IBOV', 'PETR4', 'VALE3', 'WINFUT'):
            a, b = span(sym)
            n = b - a
            pts = path(o, c, n + 1, 0.0009)
            hi_d, lo_d, vol_d, q_d, n_d = 0, 1e18, 0.0, 0, 0
            for k in range(n):
                po, pc = pts[k], pts[k + 1]
                h = max(po, pc) * (1 + abs(random.gauss(0, 0.0004)))
                l = min(po, pc) * (1 - abs(random.gauss(0, 0.0004)))
                cnt = 0 if sym == 'IBOV' else random.randint(3, 40)
                q = cnt * qty_of(sym) * random.randint(1, 5)
                v = q * pc * (0.2 if sym == 'WINFUT' else 1)
                t = a + k
                minutes.append((sym, d, t // 60, t % 60, rnd(po, tick), rnd(h, tick), rnd(l, tick), rnd(pc, tick), q, cnt, round(v, 2)))
                hi_d, lo_d = max(hi_d, h), min(lo_d, l)
                vol_d += v; q_d += q; n_d += cnt
            daily.append((sym, d, rnd(o, tick), rnd(hi_d, tick), rnd(lo_d, tick), rnd(c, tick), q_d, n_d, round(vol_d, 2)))
        else:
            h, l = bar_from(o, c, 0.008)
            cnt = 0 if sym == 'IBOV' else random.randint(8000, 40000)
            q = cnt * qty_of(sym) * random.randint(2, 6)
            v = q * c * (0.2 if sym == 'WINFUT' else 1)
            daily.append((sym, d, rnd(o, tick), rnd(h, tick), rnd(l, tick), rnd(c, tick), q, cnt, round(v, 2)))

# odd lot: the same prices as its parent, small quantities
for row in [r for r in daily if r[0] == 'PETR4']:
    cnt = random.randint(200, 900)
    q = cnt * random.randint(5, 60)
    daily.append(('PETR4F',) + row[1:6] + (q, cnt, round(q * row[5], 2)))

# option: 80 sessions of history, strike 38.00
STRIKE = 38.0
def opt_price(s, days_left):
    return max(s - STRIKE, 0) + 0.35 * s * 0.02 * math.sqrt(max(days_left, 1))
for i in range(DAYS - 80, DAYS - 1):
    s = closes['PETR4'][i]
    o = opt_price(s * math.exp(random.gauss(0, 0.004)), DAYS + 20 - i)
    c = opt_price(s, DAYS + 20 - i)
    h, l = bar_from(o, c, 0.03)
    cnt = random.randint(300, 3000)
    q = cnt * 100 * random.randint(1, 8)
    daily.append(('PETRG38', DATES[i], rnd(o), rnd(h), rnd(l), rnd(c), q, cnt, round(q * c, 2)))

# last session: trades with broker codes
def session_trades(sym, start, end, n, tick, lot, parent=None):
    a, b = span(sym)
    pts = path(start, end, n, 0.0025)
    times = sorted(random.sample(range(a * 60, b * 60), n))
    out = []
    for k in range(n):
        price = rnd(pts[k], tick)
        q = lot * random.choice([1, 1, 2, 3, 5, 10])
        side = random.choice([1, 2])
        out.append((sym, times[k], price, q, random.choice(BROKERS), random.choice(BROKERS), side))
    return out

last_prices = {}
for sym in ['PETR4', 'VALE3', 'ITUB4', 'BBDC4', 'WINFUT']:
    prev = closes[sym][DAYS - 2]
    tr = session_trades(sym, prev * math.exp(random.gauss(0, 0.004)), closes[sym][DAYS - 1],
                        random.randint(250, 400), tick_of(sym), qty_of(sym))
    trades += tr
    last_prices[sym] = tr
# odd lot trades follow PETR4's prices
for t in random.sample(last_prices['PETR4'], 60):
    trades.append(('PETR4F', t[1] + 1, t[2], random.randint(1, 99), t[4], t[5], t[6]))
# option trades
s_last = closes['PETR4'][DAYS - 1]
o_prev = opt_price(closes['PETR4'][DAYS - 2], 21)
trades += session_trades('PETRG38', o_prev, opt_price(s_last, 20), 90, 0.01, 100)
# index: one point a minute, computed from its members' last trade prices
prev_close = {s: closes[s][DAYS - 2] for s in STOCKS}
for m in range(10 * 60, 17 * 60):
    v = 0.0
    for s in STOCKS:
        p = prev_close[s]
        for t in last_prices[s]:
            if t[1] <= m * 60 + 59:
                p = t[2]
        v += WEIGHTS[s] * p / base[s]
    trades.append(('IBOV', m * 60 + 59, round(120000.0 * v, 2), 0, 0, 0, 0))

# 15-minute bars of WINFUT for the FIFTEEN_DAYS sessions before those with 1-minute bars, adding
# up to its daily bars; and the mini dollar future WDOFUT, which moves against WINFUT: each of its
# bars and trades is the WINFUT one at the same time as DOLLAR / price, times a slowly wandering
# noise of its own. A generator of their own leaves the other data as it was.
FIFTEEN_DAYS = 32
DOLLAR = 5000.0 * 145000.0
mirror = random.Random(20240615)
drift = [0.0]

def noise():
    drift[0] = drift[0] * 0.97 + mirror.gauss(0, 0.0006)
    return math.exp(drift[0])

def inverse(o, h, l, c):
    n = noise()
    return rnd(DOLLAR / o * n, 0.5), rnd(DOLLAR / l * n, 0.5), rnd(DOLLAR / h * n, 0.5), rnd(DOLLAR / c * n, 0.5)

def split(total, n):
    w = [mirror.random() + 0.5 for _ in range(n)]
    parts = [int(total * x / sum(w)) for x in w]
    parts[-1] += total - sum(parts)
    return parts

fifteen = []
win_daily = {r[1]: r for r in daily if r[0] == 'WINFUT'}
for d in DATES[DAYS - 2 - FIFTEEN_DAYS:DAYS - 2]:
    _, _, o, h, l, c, q, cnt, _ = win_daily[d]
    n = (18 - 9) * 4
    w = [0.0]
    for _ in range(n):
        w.append(w[-1] + mirror.gauss(0, 1))
    line = [o + (c - o) * k / n for k in range(n + 1)]
    dev = [w[k] - w[-1] * k / n for k in range(n + 1)]
    scale = min([(h - line[k]) / dev[k] for k in range(n + 1) if dev[k] > 0] +
                [(l - line[k]) / dev[k] for k in range(n + 1) if dev[k] < 0] + [1e9])
    pts = [rnd(line[k] + dev[k] * scale, 5.0) for k in range(n + 1)]
    pts[0], pts[-1] = o, c
    bars = []
    for k in range(n):
        hi = min(h, rnd(max(pts[k], pts[k + 1]) + abs(mirror.gauss(0, 0.05)) * (h - l), 5.0))
        lo = max(l, rnd(min(pts[k], pts[k + 1]) - abs(mirror.gauss(0, 0.05)) * (h - l), 5.0))
        bars.append([pts[k], hi, lo, pts[k + 1]])
    max(bars, key=lambda b: b[1])[1] = h
    min(bars, key=lambda b: b[2])[2] = l
    for k, (bo, bh, bl, bc), bq, bn in zip(range(n), bars, split(q, n), split(cnt, n)):
        fifteen.append(('WINFUT', d, 9 + k // 4, k % 4 * 15, bo, bh, bl, bc, bq, bn, round(bq * bc * 0.2, 2)))
for r in [r for r in daily if r[0] == 'WINFUT']:
    o, h, l, c = inverse(*r[2:6])
    daily.append(('WDOFUT', r[1], o, h, l, c, r[6], r[7], round(r[6] * c * 10, 2)))
for rows in (fifteen, minutes):
    for r in [r for r in rows if r[0] == 'WINFUT']:
        o, h, l, c = inverse(*r[4:8])
        rows.append(('WDOFUT',) + r[1:4] + (o, h, l, c, r[8], r[9], round(r[8] * c * 10, 2)))
for t in last_prices['WINFUT']:
    price = rnd(DOLLAR / t[2] * noise(), 0.5)
    trades.append(('WDOFUT', t[1], price, mirror.choice([1, 1, 2, 5]), mirror.choice(BROKERS), mirror.choice(BROKERS), mirror.choice([1, 2])))

# The rest of PETR4's options of the same expiry: calls and puts around its price, priced by
# Black-Scholes from PETR4's closes (40 sessions of history) and, in the last session, from its
# trades (the last one at PETR4's last price). PETRG48 and PETRG50 do not trade in the last
# session: their last trades are 3 and 7 sessions before it. A generator of their own leaves the
# other data as it was.
chain = random.Random(20240616)
EXPIRY = datetime.date(2024, 7, 15)
CHAIN = [('PETRG40', 40, 0), ('PETRG42', 42, 0), ('PETRG44', 44, 0), ('PETRG46', 46, 0), ('PETRG47', 47, 0),
         ('PETRG48', 48, 3), ('PETRG50', 50, 7),
         ('PETRS40', 40, 0), ('PETRS42', 42, 0), ('PETRS44', 44, 0), ('PETRS46', 46, 0), ('PETRS48', 48, 0)]

def black_scholes(s, k, d, put):
    t = max((EXPIRY - d).days, 1) / 365.0
    v = 0.30 * math.sqrt(t)
    d1 = (math.log(s / k) + (0.105 + 0.30 ** 2 / 2) * t) / v
    n = lambda x: 0.5 * (1 + math.erf(x / math.sqrt(2)))
    kd = k * math.exp(-0.105 * t)
    call = s * n(d1) - kd * n(d1 - v)
    return max(call - s + kd if put else call, 0.01)

petr = last_prices['PETR4']
for code, k, gap in CHAIN:
    put = code[4] >= 'M'
    for i in range(DAYS - 41, DAYS - 1 - gap):
        c = black_scholes(closes['PETR4'][i], k, DATES[i], put)
        o = black_scholes(closes['PETR4'][i] * math.exp(chain.gauss(0, 0.006)), k, DATES[i], put)
        h = max(o, c) * (1 + abs(chain.gauss(0, 0.03)))
        l = max(min(o, c) * (1 - abs(chain.gauss(0, 0.03))), 0.01)
        cnt = chain.randint(50, 1500)
        q = cnt * 100 * chain.randint(1, 6)
        daily.append((code, DATES[i], rnd(o), rnd(h), rnd(l), rnd(c), q, cnt, round(q * c, 2)))
    if gap == 0:
        picks = sorted(chain.sample(range(len(petr) - 1), chain.randint(20, 60))) + [len(petr) - 1]
        for j in picks:
            noise = 1 + (chain.gauss(0, 0.01) if j < len(petr) - 1 else 0)
            price = max(rnd(black_scholes(petr[j][2], k, LAST, put) * noise), 0.01)
            trades.append((code, min(petr[j][1] + chain.randint(1, 30), 17 * 3600 - 1), price, 100 * chain.choice([1, 1, 2, 5, 10]),
                           chain.choice(BROKERS), chain.choice(BROKERS), chain.choice([1, 2])))

trades.sort(key=lambda t: (t[0], t[1]))

with open('daily.csv', 'w') as f:
    f.write('# Server stand-in data, daily bars: symbol,date,open,high,low,close,quantity,trades,volume\n')
    for r in sorted(daily, key=lambda r: (r[0], r[1])):
        f.write('%s,%s,%s,%s,%s,%s,%d,%d,%.2f\n' % (r[0], r[1].isoformat(), *r[2:6], r[6], r[7], r[8]))
with open('minute.csv', 'w') as f:
    f.write('# Server stand-in data: symbol,date,time,open,high,low,close,quantity,trades,volume (1-minute bars)\n')
    for r in minutes:
        f.write('%s,%s,%02d:%02d,%s,%s,%s,%s,%d,%d,%.2f\n' % (r[0], r[1].isoformat(), r[2], r[3], *r[4:8], r[8], r[9], r[10]))
with open('fifteen.csv', 'w') as f:
    f.write('# Server stand-in data: symbol,date,time,open,high,low,close,quantity,trades,volume (15-minute bars of the sessions before those of minute.csv)\n')
    for r in sorted(fifteen, key=lambda r: (r[0], r[1])):
        f.write('%s,%s,%02d:%02d,%s,%s,%s,%s,%d,%d,%.2f\n' % (r[0], r[1].isoformat(), r[2], r[3], *r[4:8], r[8], r[9], r[10]))
with open('trades.csv', 'w') as f:
    f.write('# Server stand-in data: last session (%s): symbol,time,price,quantity,buyer,seller,aggressor(1 buy,2 sell)\n' % LAST.isoformat())
    for r in trades:
        f.write('%s,%02d:%02d:%02d,%s,%d,%d,%d,%d\n' % (r[0], r[1] // 3600, r[1] // 60 % 60, r[1] % 60, r[2], r[3], r[4], r[5], r[6]))
with open('book.csv', 'w') as f:
    f.write('# Server stand-in data: offer book at the end of the last session: symbol,side(B buy,S sell),orders,price,quantity\n')
    for sym in ['PETR4', 'VALE3', 'ITUB4', 'BBDC4', 'PETR4F', 'WINFUT', 'PETRG38']:
        last = [t for t in trades if t[0] == sym][-1][2]
        tick = tick_of(sym)
        lot = 1 if sym == 'PETR4F' else qty_of(sym)
        for side, sign in (('B', -1), ('S', 1)):
            for lvl in range(8):
                price = rnd(last + sign * tick * (lvl + 1 + (1 if sym == 'WINFUT' else 0)), tick)
                orders = random.randint(1, 12)
                f.write('%s,%s,%d,%s,%d\n' % (sym, side, orders, price, orders * lot * random.randint(1, 9)))
    for sym in [c[0] for c in CHAIN if c[2] == 0]:
        last = [t for t in trades if t[0] == sym][-1][2]
        for side, sign in (('B', -1), ('S', 1)):
            for lvl in range(8):
                price = rnd(last + sign * 0.01 * (lvl + 1))
                orders = chain.randint(1, 12)
                if price > 0:
                    f.write('%s,%s,%d,%s,%d\n' % (sym, side, orders, price, orders * 100 * chain.randint(1, 9)))
