// Stands in for the app's backend server (REST under /api, socket.io namespace /socket/customer)
// and, under /driver, for the drivers' app, so that a run or a test can play a driver over plain HTTP;
// under /clock, for time going by (POST /clock/expire-token {phone}); GET /cj.api/Tos is the terms page.
// State is kept in memory; drivers, places, menus and tariffs come from data.json.
//
// Listens on 127.0.0.1:PORT and, for the terms page's URL, on port 80 where it can.
// Environment: PORT (default 3000), ACCESS_TOKEN_TTL_SECONDS (default 3600),
// BID_TIMEOUT_MS (default 120000), SMS_CODE_TTL_SECONDS (default 300).
// SMS codes are "sent" by printing `SMS to <phone>: <code>` on stdout.
'use strict';

const http = require('http');
const crypto = require('crypto');
const fs = require('fs');
const path = require('path');
const querystring = require('querystring');
const socketio = require('socket.io');

const PORT = parseInt(process.env.PORT || '3000', 10);
const ACCESS_TOKEN_TTL_SECONDS = parseInt(process.env.ACCESS_TOKEN_TTL_SECONDS || '3600', 10);
const BID_TIMEOUT_MS = parseInt(process.env.BID_TIMEOUT_MS || '120000', 10);
const SMS_CODE_TTL_SECONDS = parseInt(process.env.SMS_CODE_TTL_SECONDS || '300', 10);

const data = JSON.parse(fs.readFileSync(path.join(__dirname, 'data.json'), 'utf8'));

const STATUS = {
  SEARCHING: 'mencari driver',
  WAITING: 'menunggu penjemputan',
  ON_TRIP: 'dalam perjalanan',
  DONE: 'selesai',
  NO_DRIVER: 'tidak menemukan driver',
  DRIVER_CANCELED: 'dibatalkan oleh driver',
  CUSTOMER_NOT_FOUND: 'tidak ditemukan oleh driver',
  CUSTOMER_CANCELED: 'dibatalkan oleh pelanggan'
};

// ---- state ----

const customers = new Map();      // phone -> customer
const accessTokens = new Map();   // access token -> { phone, exp }
const orders = new Map();         // order id -> order
const sockets = new Map();        // phone -> Set of connected sockets
const drivers = new Map();
let nextCustomerId = 1;
let nextOrderId = 1;
let nextNotificationId = 100000;  // kept apart from order ids: the app compares both with one field

for (const d of data.drivers) {
  drivers.set(d.phone, Object.assign({}, d, {
    ratings: d.ratings.slice(), speed: 0, course: 0, alt: 0, is_online: '1', updated: now()
  }));
}

// ---- helpers ----

function now() {
  return Math.floor(Date.now() / 1000);
}

function str(v) {
  return v === undefined || v === null ? '' : String(v);
}

function num(v) {
  const n = typeof v === 'number' ? v : parseFloat(v);
  return isFinite(n) ? n : NaN;
}

function normalizePhone(phone) {
  let p = str(phone).trim().replace(/[\s-]/g, '');
  if (p.startsWith('+')) p = p.substring(1);
  if (p.startsWith('0')) p = '62' + p.substring(1);
  return p;
}

function code(digits) {
  let c = '';
  for (let i = 0; i < digits; i++) c += crypto.randomInt(10);
  return c;
}

// great-circle distance in metres
function distance(lat1, lng1, lat2, lng2) {
  const rad = Math.PI / 180;
  const dLat = (lat2 - lat1) * rad;
  const dLng = (lng2 - lng1) * rad;
  const a = Math.sin(dLat / 2) * Math.sin(dLat / 2) +
    Math.cos(lat1 * rad) * Math.cos(lat2 * rad) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
  return 2 * 6371000 * Math.asin(Math.sqrt(a));
}

// distance along points [[lat, lng], ...] in metres
function pathDistance(points) {
  let d = 0;
  for (let i = 1; i < points.length; i++) {
    d += distance(points[i - 1][0], points[i - 1][1], points[i][0], points[i][1]);
  }
  return Math.round(d);
}

// fare for a distance in metres: per km, rounded up to Rp 500, never below the minimum
function fare(type, metres) {
  const t = data.tariffs[type];
  return Math.max(t.minimum, Math.ceil(metres / 1000 * t.per_km / 500) * 500);
}

// the road is longer than the great circle: the highest estimate allows a quarter more
function estimate(type, metres) {
  return {
    est_min_charge: String(fare(type, metres)),
    est_max_charge: String(fare(type, metres * 1.25)),
    est_distance: String(metres),
    est_duration: String(Math.round(metres / (20000 / 3600)))   // seconds at 20 km/h
  };
}

function driverStar(driver) {
  if (driver.ratings.length === 0) return '0';
  const sum = driver.ratings.reduce((a, b) => a + b, 0);
  return (sum / driver.ratings.length).toFixed(1);
}

function findPlace(id) {
  return data.places.find(p => p.id === parseInt(id, 10));
}

function findMenu(id) {
  for (const place of data.places) {
    const menu = place.menus.find(m => m.id === parseInt(id, 10));
    if (menu) return { place, menu };
  }
  return null;
}

function categoryName(id) {
  const c = data.menu_categories.find(c => c.id === id);
  return c ? c.name : '';
}

function ok(result, message) {
  return { success: true, message: message || 'OK', result: result === undefined ? null : result };
}

function fail(message) {
  return { success: false, message, result: null };
}

// ---- tokens ----

// only the customer's latest access token is good: the one it replaces is refused from then on
function newAccessToken(customer) {
  customer.access_token = crypto.randomBytes(24).toString('hex');
  customer.token_iat = now();
  customer.token_exp = customer.token_iat + ACCESS_TOKEN_TTL_SECONDS;
  accessTokens.set(customer.access_token, { phone: customer.phone, exp: customer.token_exp });
}

// a new login replaces the older device's tokens: that device is refused when its socket next connects
function issueTokens(customer) {
  newAccessToken(customer);
  customer.refresh_token = crypto.randomBytes(24).toString('hex');
}

// the error name the app's "error" handler compares, or null when the token is good
function tokenError(token) {
  const t = accessTokens.get(token);
  if (!t || customers.get(t.phone).access_token !== token) return 'JsonWebTokenError';
  if (t.exp < now()) return 'TokenExpiredError';
  return null;
}

function loginResult(c) {
  return {
    cust_name: c.name,
    cust_phon: c.phone,
    cust_email: c.email,
    cust_photo: c.photo,
    cust_deposit: String(c.deposit),
    access_token: c.access_token,
    refresh_token: c.refresh_token,
    token_iat: String(c.token_iat),
    token_exp: String(c.token_exp)
  };
}

function sendSms(phone, smsCode) {
  console.log('SMS to ' + phone + ': ' + smsCode);
}

// ---- REST: /api ----

const api = {
  '/api/signup/local/pin': function (p) {
    const phone = normalizePhone(p.phone);
    if (!str(p.name).trim() || !phone || !str(p.pin)) {
      return [400, fail('Nama, nomor telepon dan PIN wajib diisi.')];
    }
    if (customers.has(phone)) {
      return [409, fail('Nomor telepon ' + phone + ' sudah terdaftar.')];
    }
    const c = {
      id: nextCustomerId++, name: str(p.name).trim(), phone, email: str(p.email).trim(), pin: str(p.pin),
      photo: '', deposit: 0
    };
    customers.set(phone, c);
    return [200, ok(null, 'Pendaftaran berhasil.')];
  },

  '/api/auth/local': function (p) {
    const c = customers.get(normalizePhone(p.phone));
    if (!c) return [200, fail('Nomor telepon belum terdaftar.')];
    c.sms = { code: code(4), exp: now() + SMS_CODE_TTL_SECONDS };
    sendSms(c.phone, c.sms.code);
    return [200, ok({ sms_code_expired: c.sms.exp }, 'Kode verifikasi telah dikirim lewat SMS.')];
  },

  '/api/auth/sms': function (p) {
    const c = customers.get(normalizePhone(p.phone));
    if (!c || !c.sms || c.sms.code !== str(p.sms_code).trim() || c.sms.exp < now()) {
      return [401, fail('Validasi gagal, kode sms salah atau tidak valid.')];
    }
    delete c.sms;
    issueTokens(c);
    return [200, ok(loginResult(c), 'Login berhasil.')];
  },

  '/api/auth/pin': function (p) {
    const c = customers.get(normalizePhone(p.phone));
    if (!c || c.pin !== str(p.pin)) return [401, fail('Nomor telepon atau PIN salah.')];
    issueTokens(c);
    return [200, ok(loginResult(c), 'Login berhasil.')];
  },

  '/api/auth/pin/forgot': function (p) {
    const c = customers.get(normalizePhone(p.phone));
    if (!c) return [404, fail('Nomor telepon belum terdaftar.')];
    c.reset = { code: code(4), exp: now() + SMS_CODE_TTL_SECONDS };
    sendSms(c.phone, c.reset.code);
    return [200, ok({ phone: c.phone, sms_code_expired: c.reset.exp }, 'Kode reset PIN telah dikirim lewat SMS.')];
  },

  '/api/auth/pin/reset': function (p) {
    const c = customers.get(normalizePhone(p.phone));
    if (!c || !c.reset || c.reset.code !== str(p.reset_code).trim() || c.reset.exp < now()) {
      return [401, fail('Kode reset salah atau tidak valid.')];
    }
    if (!str(p.pin)) return [400, fail('PIN baru wajib diisi.')];
    c.pin = str(p.pin);
    delete c.reset;
    return [200, ok(null, 'PIN berhasil diubah, silakan login dengan PIN baru.')];
  },

  '/api/auth/token/refresh': function (p) {
    const token = str(p.refresh_token);
    const c = Array.from(customers.values()).find(c => token && c.refresh_token === token);
    if (!c) return [401, fail('Refresh token tidak valid.')];
    newAccessToken(c);
    return [200, ok({ access_token: c.access_token, refresh_token: c.refresh_token }, 'Token diperbarui.')];
  }
};

// ---- orders ----

function orderRecord(o) {
  // every key the app's order classes read, as text ("" when not known yet)
  const d = o.driver_phone ? drivers.get(o.driver_phone) : null;
  return {
    order_id: String(o.order_id),
    order_type: o.order_type,
    cust_id: String(o.cust_id),
    order_status: o.status,
    order_time: String(o.order_time),
    driver_found: d ? '1' : '0',
    bid_driver_id: d ? d.phone : '',
    cust_ok: o.accept_time ? '1' : '0',
    cust_cancel: o.status === STATUS.CUSTOMER_CANCELED ? '1' : '0',
    driver_cancel: o.status === STATUS.DRIVER_CANCELED ? '1' : '0',
    cust_not_found: o.status === STATUS.CUSTOMER_NOT_FOUND ? '1' : '0',
    start: str(o.start_time),
    end: str(o.end_time),
    from: o.from,
    dest: o.dest,
    from_lat: String(o.from_lat),
    from_lng: String(o.from_lng),
    to_lat: String(o.to_lat),
    to_lng: String(o.to_lng),
    // the courier detail names its coordinates differently
    from_lon: String(o.from_lng),
    dest_lat: String(o.to_lat),
    dest_lon: String(o.to_lng),
    from_dest: o.from_desc,
    to_dest: o.dest_desc,
    charge: String(o.charge),
    trip_fare: String(o.trip_fare),
    distance: String(o.distance),
    payment_method: o.payment_method,
    payment_status: o.status === STATUS.DONE ? '1' : '0',
    waiting_time: str(o.waiting_time),
    duration: str(o.duration),
    driver_name: d ? d.name : '',
    driver_phone: d ? d.phone : '',
    driver_photo: d ? d.photo : '',
    driver_star: d ? driverStar(d) : '',
    driver_lat: d ? String(d.lat) : '',
    driver_lng: d ? String(d.lng) : '',
    vehicle_plate_number: d ? d.vehicle_plate_number : '',
    vehicle_brand: d ? d.vehicle_brand : '',
    vehicle_model: d ? d.vehicle_model : '',
    driver_star_given: str(o.star_given),
    driver_review_given: str(o.review_given),
    promo_code: '',
    promo_type: '',
    promo_nominal: '',
    package_name: o.package_desc,
    package_desc: o.package_desc,
    package_description: o.package_desc,
    receiver: o.receiver,
    receiver_contact: o.receiver_phone,
    places: o.places.map(pl => ({
      id: String(pl.place.id),
      name: pl.place.name,
      address: pl.place.address,
      lat: String(pl.place.lat),
      lng: String(pl.place.lng),
      dataMenu: pl.items.map(it => ({
        id: String(it.menu.id),
        quantity: String(it.quantity),
        name: it.menu.name,
        price: String(it.menu.price),
        category_name: categoryName(it.menu.category_id)
      }))
    }))
  };
}

// what the app's order acks read: result.order_id (text), plus the order as computed
function orderAck(o) {
  return {
    order_id: String(o.order_id),
    order_type: o.order_type,
    order_status: o.status,
    pickup_time: String(o.pickup_time),
    booking_time: String(o.order_time),
    notes: o.notes,
    from_lat: String(o.from_lat),
    from_lng: String(o.from_lng),
    from_addr: o.from,
    to_lat: String(o.to_lat),
    to_lng: String(o.to_lng),
    to_addr: o.dest,
    distance: String(o.distance),
    estimate_time: String(o.est_duration),
    min_charge: String(o.charge),
    max_charge: String(o.max_charge),
    charge: String(o.charge),
    payment_method: o.payment_method
  };
}

function bidBody(o) {
  const d = drivers.get(o.driver_phone);
  return {
    order_id: String(o.order_id),
    booking_time: String(o.order_time),
    from_addr: o.from,
    to_addr: o.dest,
    min_charge: String(o.charge),
    max_charge: String(o.max_charge),
    driver_name: d.name,
    driver_phone: d.phone,
    driver_photo_path: d.photo,
    driver_vehicle_plate: d.vehicle_plate_number,
    driver_vehicle_brand: d.vehicle_brand,
    driver_vehicle_model: d.vehicle_model,
    driver_star: driverStar(d),
    driver_lat: String(d.lat),
    driver_lng: String(d.lng),
    from_lat: String(o.from_lat),
    from_lng: String(o.from_lng),
    to_lat: String(o.to_lat),
    to_lng: String(o.to_lng),
    distance: String(o.distance),
    pickup_time: String(o.pickup_time),
    promo_code: '',
    promo_type: '',
    promo_nominal: '',
    payment_method: o.payment_method
  };
}

function endMeterData(o) {
  const d = drivers.get(o.driver_phone);
  return {
    order_id: String(o.order_id),
    distance: String(o.distance),
    waiting_time: String(o.waiting_time),
    order_duration: String(o.duration),
    cust_amount: String(o.charge),
    from_addr: o.from,
    to_addr: o.dest,
    order_time: String(o.order_time),
    order_status: o.status,
    payment_method: o.payment_method,
    cust_charge: String(o.charge),
    driver_name: d.name,
    driver_phone: d.phone,
    driver_photo: d.photo
  };
}

// pushes an event {header: {id}, body} to the customer's sockets
function push(phone, event, body) {
  const id = nextNotificationId++;
  const payload = { header: { id }, body };
  for (const s of sockets.get(phone) || []) s.emit(event, payload);
  console.log('-> ' + phone + ' "' + event + '" ' + JSON.stringify(payload));
  return id;
}

function orderResponse(o, orderResponseName, extra) {
  return push(o.cust_phone, 'order response',
    Object.assign({ order_id: String(o.order_id), order_response: orderResponseName }, extra || {}));
}

function checkPayment(c, method, charge) {
  if (method !== 'C' && method !== 'D') return 'Metode pembayaran tidak dikenal.';
  if (method === 'D' && c.deposit < charge) return 'Saldo deposit tidak mencukupi.';
  return null;
}

function checkPoint(lat, lng) {
  return !isNaN(lat) && !isNaN(lng) && Math.abs(lat) <= 90 && Math.abs(lng) <= 180 && !(lat === 0 && lng === 0);
}

function createOrder(c, fields) {
  const o = Object.assign({
    order_id: nextOrderId++,
    cust_phone: c.phone,
    cust_id: c.id,
    status: STATUS.SEARCHING,
    order_time: now(),
    notes: '', from_desc: '', dest_desc: '', package_desc: '', receiver: '', receiver_phone: '',
    driver_gender: '*', places: [], trip_fare: 0
  }, fields);
  if (!o.pickup_time) o.pickup_time = o.order_time;
  orders.set(o.order_id, o);
  // an order that no driver bids on within the time is cancelled by the system
  o.timer = setTimeout(function () {
    if (o.status === STATUS.SEARCHING && !o.driver_phone) {
      o.status = STATUS.NO_DRIVER;
      orderResponse(o, 'CANCELEDBYSYSTEM');
    }
  }, BID_TIMEOUT_MS);
  console.log('order ' + o.order_id + ' (' + o.order_type + ') by ' + c.phone + ': ' + o.distance + ' m, Rp ' + o.charge);
  return o;
}

function rideOrder(c, p, type) {
  const from = [num(p.from_lat), num(p.from_lng)];
  const to = [num(p.to_lat), num(p.to_lng)];
  if (!checkPoint(from[0], from[1]) || !checkPoint(to[0], to[1])) return fail('Lokasi asal atau tujuan tidak valid.');
  const metres = pathDistance([from, to]);
  if (metres < 100) return fail('Lokasi asal dan tujuan terlalu dekat.');
  if (metres > data.max_distance_km[type] * 1000) {
    return fail('Jarak terlalu jauh, maksimal ' + data.max_distance_km[type] + ' km.');
  }
  const est = estimate(type, metres);
  const charge = parseInt(est.est_min_charge, 10);
  const refusal = checkPayment(c, str(p.payment_method), charge);
  if (refusal) return fail(refusal);
  return createOrder(c, {
    order_type: type,
    from_lat: from[0], from_lng: from[1], from: str(p.from_loc_addr), from_desc: str(p.from_loc_desc),
    to_lat: to[0], to_lng: to[1], dest: str(p.to_loc_addr), dest_desc: str(p.to_loc_desc),
    pickup_time: parseInt(p.pickup_time, 10) || 0,
    notes: str(p.notes),
    driver_gender: str(p.driver_gender) || '*',
    distance: metres, est_duration: parseInt(est.est_duration, 10),
    charge, max_charge: parseInt(est.est_max_charge, 10), trip_fare: charge,
    payment_method: str(p.payment_method),
    package_desc: str(p.package_desc), receiver: str(p.receiver), receiver_phone: str(p.receiver_phone)
  });
}

// ---- socket.io: namespace /socket/customer ----

function bearer(header) {
  return str(header).replace(/^Bearer\s+/i, '').trim();
}

const socketEvents = {
  'get profile': function (c) {
    return ok({
      cust_name: c.name, cust_phon: c.phone, cust_email: c.email
    });
  },

  'get fare estimate': function (c, p) {
    const type = str(p.order_type);
    if (type === 'T' || type === 'P') {
      const from = [num(p.from_lat), num(p.from_lng)];
      const to = [num(p.to_lat), num(p.to_lng)];
      if (!checkPoint(from[0], from[1]) || !checkPoint(to[0], to[1])) return fail('Lokasi asal atau tujuan tidak valid.');
      return ok(estimate(type, pathDistance([from, to])));
    }
    if (type === 'F') {
      // from the first merchant through the others to the customer
      const points = (p.merchantLatLngs || []).map(s => str(s).split(',').map(num));
      const to = [num(p.lat), num(p.lng)];
      if (points.length === 0) return fail('Belum ada menu yang dipilih.');
      if (!points.every(pt => checkPoint(pt[0], pt[1])) || !checkPoint(to[0], to[1])) return fail('Lokasi tidak valid.');
      return ok(estimate(type, pathDistance(points.concat([to]))));
    }
    return fail('Tipe order tidak dikenal.');
  },

  'get drivers around me': function (c, p) {
    const lat = num(p.lat), lng = num(p.lng);
    if (!checkPoint(lat, lng)) return fail('Lokasi tidak valid.');
    const result = Array.from(drivers.values())
      .filter(d => d.is_online === '1')
      .filter(d => distance(lat, lng, d.lat, d.lng) <= data.drivers_around_radius_km * 1000)
      .map(d => ({ lat: String(d.lat), lng: String(d.lng) }));
    return ok(result, result.length + ' driver di sekitar anda.');
  },

  'order an ojek': function (c, p) {
    const o = rideOrder(c, p, 'T');
    return o.order_id ? ok(orderAck(o), 'Order berhasil, mencari driver.') : o;
  },

  'order a courier': function (c, p) {
    if (!str(p.receiver).trim() || !str(p.receiver_phone).trim() || !str(p.package_desc).trim()) {
      return fail('Penerima, nomor telepon penerima dan keterangan barang wajib diisi.');
    }
    const o = rideOrder(c, p, 'P');
    return o.order_id ? ok(orderAck(o), 'Order berhasil, mencari driver.') : o;
  },

  'order some foods': function (c, p) {
    const to = [num(p.lat), num(p.lng)];
    if (!checkPoint(to[0], to[1])) return fail('Lokasi pengantaran tidak valid.');
    const menus = (p.menus || []).filter(m => parseInt(m.quantity, 10) !== 0);
    if (menus.length === 0) return fail('Belum ada menu yang dipilih.');
    const places = [];   // in the order the menus name them
    let foodTotal = 0;
    for (const m of menus) {
      const found = findMenu(m.id);
      const quantity = parseInt(m.quantity, 10);
      if (!found) return fail('Menu ' + m.id + ' tidak ditemukan.');
      if (!(quantity > 0)) return fail('Jumlah ' + found.menu.name + ' tidak valid.');
      let entry = places.find(e => e.place === found.place);
      if (!entry) places.push(entry = { place: found.place, items: [] });
      entry.items.push({ menu: found.menu, quantity });
      foodTotal += found.menu.price * quantity;
    }
    for (const e of places) {
      if (distance(e.place.lat, e.place.lng, to[0], to[1]) > data.max_distance_km.F * 1000) {
        return fail(e.place.name + ' terlalu jauh dari lokasi pengantaran, maksimal ' + data.max_distance_km.F + ' km.');
      }
    }
    const metres = pathDistance(places.map(e => [e.place.lat, e.place.lng]).concat([to]));
    const est = estimate('F', metres);
    const tripFare = parseInt(est.est_min_charge, 10);
    const charge = tripFare + foodTotal;
    const refusal = checkPayment(c, str(p.payment_method), charge);
    if (refusal) return fail(refusal);
    const o = createOrder(c, {
      order_type: 'F',
      from_lat: places[0].place.lat, from_lng: places[0].place.lng, from: places.map(e => e.place.name).join(', '),
      to_lat: to[0], to_lng: to[1], dest: str(p.loc_addr), dest_desc: str(p.loc_addr_desc),
      notes: str(p.remarks),
      distance: metres, est_duration: parseInt(est.est_duration, 10),
      trip_fare: tripFare, charge, max_charge: parseInt(est.est_max_charge, 10) + foodTotal,
      payment_method: str(p.payment_method),
      places
    });
    return ok(orderAck(o), 'Order berhasil, mencari driver.');
  },

  'action for order': function (c, p) {
    const o = orders.get(parseInt(p.order_id, 10));
    if (!o || o.cust_phone !== c.phone) return fail('Order tidak ditemukan.');
    if (p.order_act === 'ORDEROK') {
      if (o.status !== STATUS.SEARCHING || !o.driver_phone) return fail('Order ini tidak sedang menunggu persetujuan (' + o.status + ').');
      o.status = STATUS.WAITING;
      o.accept_time = now();
      return ok({ order_id: String(o.order_id), order_status: o.status }, 'Driver diterima.');
    }
    if (p.order_act === 'ORDERCANCEL') {
      if (o.status !== STATUS.SEARCHING && o.status !== STATUS.WAITING) return fail('Order tidak dapat dibatalkan (' + o.status + ').');
      o.status = STATUS.CUSTOMER_CANCELED;
      clearTimeout(o.timer);
      return ok({ order_id: String(o.order_id), order_status: o.status }, 'Order dibatalkan.');
    }
    return fail('Aksi tidak dikenal.');
  },

  'notification received': function () {},

  'get drivers last position': function (c, p) {
    const d = drivers.get(str(p.driver_phone));
    if (!d) return fail('Driver tidak ditemukan.');
    return ok({
      driver_phone: d.phone, driver_is_online: d.is_online, driver_lat: String(d.lat), driver_lng: String(d.lng),
      driver_speed: String(d.speed), driver_course: String(d.course), driver_alt: String(d.alt),
      insert_timestamp: String(d.updated)
    });
  },

  'get last order': function (c, p) {
    const mine = Array.from(orders.values()).filter(o => o.cust_phone === c.phone);
    const o = p.order_id ? mine.find(o => o.order_id === parseInt(p.order_id, 10)) : mine[mine.length - 1];
    if (!o) return fail('Tidak ada data');
    return ok(orderRecord(o));
  },

  'get order history': function (c) {
    const mine = Array.from(orders.values()).filter(o => o.cust_phone === c.phone).reverse();
    return ok({ data: mine.map(orderRecord) });
  },

  'get order detail': function (c, p) {
    const o = orders.get(parseInt(p.order_id, 10));
    if (!o || o.cust_phone !== c.phone) return fail('Order tidak ditemukan.');
    return ok(orderRecord(o));
  },

  'feedback for driver': function (c, p) {
    const d = drivers.get(str(p.driver_phone));
    const star = parseInt(p.star, 10);
    if (!d) return fail('Driver tidak ditemukan.');
    if (!(star >= 1 && star <= 5)) return fail('Bintang harus 1 sampai 5.');
    const o = Array.from(orders.values()).reverse()
      .find(o => o.cust_phone === c.phone && o.driver_phone === d.phone && o.status === STATUS.DONE && !o.star_given);
    if (!o) return fail('Tidak ada order selesai dengan driver ini yang belum dinilai.');
    o.star_given = star;
    o.review_given = str(p.review);
    d.ratings.push(star);
    return ok({ order_id: String(o.order_id), driver_phone: d.phone, driver_star: driverStar(d) }, 'Terima kasih atas penilaian anda.');
  },

  'get places around me': function (c, p) {
    const lat = num(p.lat), lng = num(p.lng);
    if (!checkPoint(lat, lng)) return fail('Lokasi tidak valid.');
    const result = placesByDistance(lat, lng)
      .filter(e => e.distance <= data.places_around_radius_km * 1000)
      .map(e => placeItem(e.place, e.distance, true));
    return ok(result);
  },

  'search place': function (c, p) {
    const lat = num(p.lat), lng = num(p.lng);
    const q = str(p.query).trim().toLowerCase();
    const found = placesByDistance(lat, lng).filter(e => !q ||
      e.place.name.toLowerCase().includes(q) || e.place.address.toLowerCase().includes(q) ||
      e.place.menus.some(m => m.name.toLowerCase().includes(q)));
    const items = found.map(e => placeItem(e.place, e.distance, false));
    return ok({ data: items }, items.length ? items.length + ' tempat ditemukan.' : 'Tempat tidak ditemukan.');
  },

  'get place detail': function (c, p) {
    const place = findPlace(p.place_id);
    if (!place) return fail('Tempat tidak ditemukan.');
    const ids = [];
    for (const m of place.menus) if (!ids.includes(m.category_id)) ids.push(m.category_id);
    return ok({ menu_categories: data.menu_categories.filter(cat => ids.includes(cat.id)) });
  },

  'get place categories': function () {
    return ok(data.menu_categories);
  },

  'get menus by place': function (c, p) {
    const place = findPlace(p.place_id);
    if (!place) return fail('Tempat tidak ditemukan.');
    const category = parseInt(p.menu_category_id, 10);
    const menus = place.menus.filter(m => !category || m.category_id === category);
    return ok({
      data: menus.map(m => ({
        id: m.id, name: m.name, price: m.price, photos: m.photos,
        category_name: categoryName(m.category_id), description: m.description
      }))
    });
  }
};

function placesByDistance(lat, lng) {
  const hasPoint = checkPoint(lat, lng);
  return data.places
    .map(place => ({ place, distance: hasPoint ? Math.round(distance(lat, lng, place.lat, place.lng)) : 0 }))
    .sort((a, b) => a.distance - b.distance);
}

// a place as the list items read it; "around me" items are all text, search items keep numbers
function placeItem(place, metres, asText) {
  const prices = place.menus.map(m => m.price);
  const lowest = Math.min.apply(null, prices);
  const highest = Math.max.apply(null, prices);
  return {
    id: asText ? String(place.id) : place.id,
    name: place.name,
    address: place.address,
    phone: place.phone,
    photos: place.photos,
    lat: asText ? String(place.lat) : place.lat,
    lng: asText ? String(place.lng) : place.lng,
    distance: String(metres),
    lowest_price: asText ? String(lowest) : lowest,
    highest_price: asText ? String(highest) : highest,
    op_start_time: place.op_start_time,
    op_end_time: place.op_end_time
  };
}

// ---- driver side: /driver ----

function driverOrder(p, statuses) {
  const o = orders.get(parseInt(p.order_id, 10));
  if (!o) return [404, fail('Order tidak ditemukan.')];
  if (o.driver_phone !== str(p.driver_phone)) return [403, fail('Order ini bukan milik driver ' + str(p.driver_phone) + '.')];
  if (!statuses.includes(o.status)) return [409, fail('Status order: ' + o.status + '.')];
  return o;
}

const driverApi = {
  '/driver/bid': function (p) {
    const o = orders.get(parseInt(p.order_id, 10));
    const d = drivers.get(str(p.driver_phone));
    if (!o) return [404, fail('Order tidak ditemukan.')];
    if (!d) return [404, fail('Driver tidak ditemukan.')];
    if (o.status !== STATUS.SEARCHING) return [409, fail('Status order: ' + o.status + '.')];
    if (o.driver_phone) return [409, fail('Order sudah diambil driver lain.')];
    if (o.driver_gender !== '*' && o.driver_gender !== '' && o.driver_gender !== d.gender) {
      return [409, fail('Pelanggan meminta driver ' + (o.driver_gender === 'F' ? 'wanita' : 'pria') + '.')];
    }
    o.driver_phone = d.phone;
    clearTimeout(o.timer);
    push(o.cust_phone, 'order bid', bidBody(o));
    return [200, ok(null, 'Tawaran dikirim ke pelanggan.')];
  },

  '/driver/start': function (p) {
    const o = driverOrder(p, [STATUS.WAITING]);
    if (Array.isArray(o)) return o;
    o.status = STATUS.ON_TRIP;
    o.start_time = now();
    o.waiting_time = o.start_time - o.accept_time;
    orderResponse(o, 'DRIVERSTARTMETER');
    return [200, ok(null, 'Perjalanan dimulai.')];
  },

  '/driver/end': function (p) {
    const o = driverOrder(p, [STATUS.ON_TRIP]);
    if (Array.isArray(o)) return o;
    o.status = STATUS.DONE;
    o.end_time = now();
    o.duration = o.end_time - o.start_time;
    orderResponse(o, 'DRIVERENDMETER', { data: endMeterData(o) });
    return [200, ok(null, 'Perjalanan selesai.')];
  },

  '/driver/cancel': function (p) {
    const o = driverOrder(p, [STATUS.SEARCHING, STATUS.WAITING]);
    if (Array.isArray(o)) return o;
    o.status = STATUS.DRIVER_CANCELED;
    orderResponse(o, 'CANCELEDBYDRIVER');
    return [200, ok(null, 'Order dibatalkan oleh driver.')];
  },

  '/driver/notfound': function (p) {
    const o = driverOrder(p, [STATUS.WAITING]);
    if (Array.isArray(o)) return o;
    o.status = STATUS.CUSTOMER_NOT_FOUND;
    orderResponse(o, 'CUSTOMERNOTFOUND');
    return [200, ok(null, 'Pelanggan tidak ditemukan.')];
  },

  '/driver/position': function (p) {
    const d = drivers.get(str(p.driver_phone));
    if (!d) return [404, fail('Driver tidak ditemukan.')];
    const lat = num(p.lat), lng = num(p.lng);
    if (!checkPoint(lat, lng)) return [400, fail('Lokasi tidak valid.')];
    d.lat = lat;
    d.lng = lng;
    if (p.speed !== undefined) d.speed = num(p.speed) || 0;
    if (p.course !== undefined) d.course = num(p.course) || 0;
    if (p.alt !== undefined) d.alt = num(p.alt) || 0;
    if (p.is_online !== undefined) d.is_online = str(p.is_online) === '0' ? '0' : '1';
    d.updated = now();
    return [200, ok(null, 'Posisi diperbarui.')];
  }
};

// ---- the passage of time: /clock ----

const clockApi = {
  // stands in for ACCESS_TOKEN_TTL_SECONDS going by: the customer's current access token is expired from now on
  '/clock/expire-token': function (p) {
    const c = customers.get(normalizePhone(p.phone));
    if (!c || !c.access_token) return [404, fail('Nomor telepon belum terdaftar.')];
    c.token_exp = now() - 1;
    accessTokens.get(c.access_token).exp = c.token_exp;
    return [200, ok({ token_exp: String(c.token_exp) }, 'Token kedaluwarsa.')];
  }
};

// ---- HTTP server ----

// the terms of service page that TermOfService's WebView opens
const TOS = '<!DOCTYPE html><html><head><meta charset="utf-8"><title>Syarat dan Ketentuan</title></head><body>' +
  '<h1>Syarat dan Ketentuan</h1><p>Dengan memesan lewat aplikasi ini, pelanggan setuju membayar biaya ' +
  'yang tertera kepada driver dan memberikan lokasi penjemputan dan tujuan yang benar.</p></body></html>';

function handle(req, res) {
  let raw = '';
  req.setEncoding('utf8');
  req.on('data', chunk => { raw += chunk; });
  req.on('end', function () {
    const url = req.url.split('?')[0];
    if (url === '/cj.api/Tos') {
      res.writeHead(200, { 'Content-Type': 'text/html; charset=utf-8' });
      return res.end(TOS);
    }
    const handler = api[url] || driverApi[url] || clockApi[url];
    let status, body;
    if (!handler) {
      [status, body] = [404, fail('Tidak ditemukan: ' + url)];
    } else {
      const params = querystring.parse(raw);
      try {
        [status, body] = handler(params);
      } catch (e) {
        console.log(e.stack);
        [status, body] = [400, fail('Permintaan tidak valid.')];
      }
      console.log(req.method + ' ' + url + ' ' + JSON.stringify(Object.assign({}, params, params.pin ? { pin: '*' } : {})) +
        ' -> ' + status + ' ' + body.message);
    }
    res.writeHead(status, { 'Content-Type': 'application/json; charset=utf-8' });
    res.end(JSON.stringify(body));
  });
}

const server = http.createServer(handle);

const io = socketio(server, { serveClient: false });
const nsp = io.of('/socket/customer');

// the bearer token of the transport request is checked once, when the socket connects (the app
// connects again after a refresh); a refused one gets the error name the app's "error" handler compares
nsp.use(function (socket, next) {
  const token = bearer(socket.handshake.headers.authorization);
  const error = tokenError(token);
  if (error) {
    console.log('socket refused: ' + error);
    return next(new Error(error));
  }
  socket.phone = accessTokens.get(token).phone;
  next();
});

nsp.on('connection', function (socket) {
  const phone = socket.phone;
  if (!sockets.has(phone)) sockets.set(phone, new Set());
  sockets.get(phone).add(socket);
  console.log('socket connected: ' + phone);

  Object.keys(socketEvents).forEach(function (event) {
    socket.on(event, function () {
      const args = Array.prototype.slice.call(arguments);
      const ack = typeof args[args.length - 1] === 'function' ? args.pop() : null;
      let param = args[0];
      if (typeof param === 'string') {
        try { param = JSON.parse(param); } catch (e) { param = {}; }
      }
      let reply;
      try {
        reply = socketEvents[event](customers.get(phone), param || {});
      } catch (e) {
        console.log(e.stack);
        reply = fail('Permintaan tidak valid.');
      }
      console.log('<- ' + phone + ' "' + event + '" ' + JSON.stringify(param || {}) +
        (reply ? ' -> ' + reply.success + ' ' + reply.message : ''));
      if (ack && reply) ack(JSON.stringify(reply));
    });
  });

  socket.on('disconnect', function () {
    sockets.get(phone).delete(socket);
    console.log('socket disconnected: ' + phone);
  });
});

server.listen(PORT, '127.0.0.1', function () {
  console.log('backend stand-in listening on 127.0.0.1:' + PORT +
    ' (ACCESS_TOKEN_TTL_SECONDS=' + ACCESS_TOKEN_TTL_SECONDS + ', BID_TIMEOUT_MS=' + BID_TIMEOUT_MS +
    ', SMS_CODE_TTL_SECONDS=' + SMS_CODE_TTL_SECONDS + ')');
});

// TermOfService's URL names no port: serve port 80 too, where this machine lets us bind it
http.createServer(handle)
  .on('error', e => console.log('port 80 not bound (' + e.message + '): the terms page is on port ' + PORT + ' only'))
  .listen(80, '127.0.0.1', () => console.log('backend stand-in listening on 127.0.0.1:80'));
